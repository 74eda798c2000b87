/*
 * Fetches the category catalog on a background thread, then on the UI thread stores it in
 * SessionInfo and broadcasts the NEW_VERSION action. Failures become toasts. The static idle flag
 * is shared by every instance: onPreExecute clears it, and showResult or onCancelled sets it back.
 */
package net.teldemex.tg.service.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;

import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.datasource.CatalogDataSource;
import net.teldemex.tg.service.model.Catagory;

public class CategoryLoadTask extends AsyncTask<Void, Void, String> {
	
	private Context context;		
	private CatalogDataSource catalogDataSource;

	
	public static boolean idle = true;
	public CategoryLoadTask(Context context) 
	{
		this.context = context;
	}


	@Override
	protected String doInBackground(Void... params) 
	{
		return requestCatalog(params);
	}


	@Override
	protected void onPostExecute(String code) 
	{
		showResult(code);
	}


	protected String requestCatalog(Void... params) 
	{
		// Runs off the UI thread. The data source is kept in a field so that showResult can later
		// read its list and errcode.
		catalogDataSource = net.teldemex.tg.api.DataRepository.getInstance(this.context).getCatalog();
	
		return catalogDataSource.code;
	}
	
	
	@Override
	protected void onPreExecute() {
		
		idle = false;
		
		super.onPreExecute();
	}


	protected void showResult(String code) 
	{	
		// "server.netover" shows a fixed string resource, and any other non-"ok" code is mapped
		// from the data source's errcode through ErrorMessages.
		if(code.equals("ok"))
		{
		
			/* append countdown */
			catalogDataSource.catagoryList.add(new Catagory("countdown", "", null));
			
			/* save in session */
			SessionInfo
				.getInstance(context)
				.saveCategories((ArrayList<Catagory>) catalogDataSource.catagoryList);
			
			/* notify activies */
			Intent intent = new Intent("net.teldemex.tg.action.NEW_VERSION");
			// This broadcast carries no extras, unlike the one VersionCheckTask sends with the
			// same action.
			context.sendBroadcast(intent);
		}
		else if(code.equals("server.netover"))	/* server error */
		{
			CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
		}
		else					
		{
			ErrorMessages errorMessages = new ErrorMessages();
			CommonUtils.showToast(context, errorMessages.lookup(catalogDataSource.errcode), Toast.LENGTH_SHORT);
		}
		
		idle = true;
	}


	@Override
	protected void onCancelled() {
		idle = true;
		super.onCancelled();
	}
}
