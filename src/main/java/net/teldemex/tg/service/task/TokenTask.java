/*
 * Requests a token in the background. On "ok" with a non-null token, it hands the token to the
 * DataRepository and saves it in SessionInfo. Failures show toasts taken from a string resource or
 * from errcode. The static idle flag, shared by every instance, is false from onPreExecute until
 * handleResult or onCancelled.
 */
package net.teldemex.tg.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.www91woju.www.R;

import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.datasource.TokenDataSource;

public class TokenTask extends AsyncTask<Void, Void, String>
{
	public TokenTask(Context context) 
	{
		this.context = context;
	}


	@Override
	protected String doInBackground(Void... params) 
	{
		return requestToken(params);
	}


	@Override
	protected void onPostExecute(String code) 
	{
		handleResult(code);
	}


	protected String requestToken(Void... params) 
	{
		// Held in a field because handleResult reads token and errcode from it later on the UI
		// thread.
		tokenDataSource = net.teldemex.tg.api.DataRepository.getInstance(context).getTokenDataSource();

		return tokenDataSource.code;
	}
	

	protected void handleResult(String code) 
	{
		if(code.equals("ok"))
		{
			if(tokenDataSource.token != null)
			{
				// Both stores are updated, so the repository and the session end up holding the
				// same token.
				net.teldemex.tg.api.DataRepository.getInstance(context).setToken(tokenDataSource.token);
				SessionInfo.getInstance(context).saveToken(tokenDataSource.token);
			}
		}
		else if(code.equals("server.netover"))	/* server error */
		{
			CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
		}
		else					/* Error */
		{
			ErrorMessages errorMessages = new ErrorMessages();
			CommonUtils.showToast(context, errorMessages.lookup(tokenDataSource.errcode), Toast.LENGTH_SHORT);
		}
		
		idle = true;
	}

	
	@Override
	protected void onCancelled() {
		idle = true;
	}


	/*
	 * Member fields
	 */
	private Context context;		
	private TokenDataSource tokenDataSource;
	
	public static boolean idle = true;
	
	
	@Override
	protected void onPreExecute() {
		
		idle = false;
	}
}
