/*
 * Fetches sort keys in the background and saves the returned list to SessionInfo when the code is
 * "ok". "server.netover" and other codes show toasts. The static idle flag is common to all
 * instances: it is cleared in onPreExecute and restored by handleResult or onCancelled.
 */
package net.teldemex.tg.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.www91woju.www.R;

import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.datasource.SortKeyDataSource;

public class SortKeyLoadTask extends AsyncTask<Void, Void, String>
{
	
	private Context context;
	private SortKeyDataSource sortKeyDataSource;
	
	public static boolean idle = true;
	
	public SortKeyLoadTask(Context context) 
	{
		this.context = context;
	}
	
	
	@Override
	protected String doInBackground(Void... params) 
	{
		return requestSortKeys(params);
	}


	@Override
	protected void onPostExecute(String code) 
	{
		handleResult(code);
	}


	protected String requestSortKeys(Void... params) 
	{
		// Uses the net.teldemex.tg.common.api repository, not the net.teldemex.tg.api one that the
		// city, catalog and token loaders call.
		sortKeyDataSource = net.teldemex.tg.common.api.DataRepository.getInstance(context).fetchSortKeys();
		
		return sortKeyDataSource.code;
	}
	
	
	@Override
	protected void onPreExecute() {
		
		idle = false;
		super.onPreExecute();
	}


	protected void handleResult(String code) 
	{
		// On "ok" the list is saved exactly as returned, without a null check.
		if(code.equals("ok"))
		{
			/* save data */
			SessionInfo.getInstance(context).saveSortKeys(sortKeyDataSource.sortKeyList);

		}
		else if(code.equals("server.netover"))	/* server error */
		{
			CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
		}
		else					/* Error */
		{
			ErrorMessages errorMessages = new ErrorMessages();
			CommonUtils.showToast(context, errorMessages.lookup(sortKeyDataSource.errcode), Toast.LENGTH_SHORT);
		}
		
		idle = true;
	}


	@Override
	protected void onCancelled() {
		idle = true;
		super.onCancelled();
	}

}
