/*
 * Fetches version information in the background and, when the code is "ok", broadcasts the
 * NEW_VERSION action with the version and the mode as extras. The mode string controls the UI.
 * With "manual", a non-cancelable progress dialog is shown in onPreExecute and dismissed in
 * showResult or onCancelled, and errors become toasts. With any other mode, failures produce no
 * message.
 */
package net.teldemex.tg.service.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.www91woju.www.R;

import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.VersionDataSource;

public class VersionCheckTask extends AsyncTask<Void, Void, String> {
	
	private Context context;
	/**
	 * Compared against "manual" in each callback, so a null mode throws on the first equals call.
	 */
	private String mode;
	private ProgressDialog progressDialog;
	private VersionDataSource versionDataSource;
	

	public VersionCheckTask(Context context, String mode){
		this.context = context;
		this.mode = mode;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return requestVersion(params);
	}

	
	@Override
	protected void onPostExecute(String code) {
		showResult(code);
	}
	
	
	private void showProgress()
	{
		String message = context.getString(R.string.check_version_now);
		
		progressDialog = ProgressDialog.show(context, null, message);
		// Not cancelable, so the dialog stays up until showResult or onCancelled dismisses it.
		progressDialog.setCancelable(false);
	}
	
	
	@Override
	protected void onCancelled() {
		
		if(mode.equals("manual") == true)
		{
			progressDialog.dismiss();
		}
	}
	
	
	@Override
	protected void onPreExecute() {
	
		if(mode.equals("manual") == true)
		{
			showProgress();
		}
	}


	protected String requestVersion(Void... params) {
		
		versionDataSource = net.teldemex.tg.api.DataRepository.getInstance(context).getVersion();
		return versionDataSource.code;
	}

	
	protected void showResult(String code) {
	
	
		if(mode.equals("manual") == true)
		{
			progressDialog.dismiss();
		}
		
		if(code.equals("ok"))
		{
		
			Intent intent = new Intent("net.teldemex.tg.action.NEW_VERSION");
			intent.putExtra("net.teldemex.tg.intent.extra.VERSION", versionDataSource.version);
			// The mode is forwarded so receivers see the same value that decided whether the
			// dialog and error toasts were shown.
			intent.putExtra("net.teldemex.tg.intent.extra.MODE", mode);
			
			context.sendBroadcast(intent);
		}
		else if(code.equals("server.netover"))	/* server error */
		{
			if(mode.equals("manual") == true)
			{
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_LONG);
			}
		}
		else					/* Error */
		{
			if(mode.equals("manual") == true)
			{
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(context, errorMessages.lookup(versionDataSource.errcode), Toast.LENGTH_SHORT);
			}
		}
	}
}
