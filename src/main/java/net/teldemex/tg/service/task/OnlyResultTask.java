/*
 * Submits a form of name/value pairs as feedback in the background, then hides the calling
 * activity's loading view and shows a toast for the outcome. Only the first list passed to execute
 * is sent, and with no argument a null form goes to submitFeedback.
 */
package net.teldemex.tg.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.OnlyResultDataSource;

import org.apache.http.NameValuePair;

public class OnlyResultTask extends AsyncTask<List<NameValuePair>, Void, String> {
	
	/**
	 * Must be a BaseActivity, because showResult casts it to call hideLoading.
	 */
	private Context context;
	private OnlyResultDataSource onlyResultDataSource;
	
	public OnlyResultTask(Context context){
		this.context = context;
	}
	@Override
	protected String doInBackground(List<NameValuePair>... params) {
		return doRequest(params);
	}


	@Override
	protected void onPostExecute(String code) {
		showResult(code);
	}
	
	protected String doRequest(List<NameValuePair>... params) {
		List<NameValuePair> paramForm = null;
		if(params.length > 0) paramForm = params[0];
		
		onlyResultDataSource = net.teldemex.tg.common.api.DataRepository.getInstance(this.context).submitFeedback(paramForm);
		
		return onlyResultDataSource.code;
	}
	
	protected void showResult(String code)
	{
		((BaseActivity)context).hideLoading();
		
		// "server.netover" shows a string resource, and every other non-"ok" code is translated
		// from errcode.
		if(code.equals("ok"))
		{
		
			CommonUtils.showToast(context, "", Toast.LENGTH_LONG);
		}
		else if(code.equals("server.netover"))	/* server error */
		{
			CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
		}
		else
		{
			ErrorMessages errorMessages = new ErrorMessages();
			CommonUtils.showToast(context, errorMessages.lookup(onlyResultDataSource.errcode), Toast.LENGTH_SHORT);
		}
	}
}
