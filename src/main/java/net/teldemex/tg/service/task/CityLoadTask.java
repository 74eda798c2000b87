/*
 * Loads place data in the background. When the code is "ok" and a city was returned, it saves that
 * city to SessionInfo, and any other code shows a toast built from errcode. The static idle flag,
 * shared by all instances, is false from onPreExecute until handleResult or onCancelled runs.
 */
package net.teldemex.tg.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.datasource.PlaceDataSource;

public class CityLoadTask extends AsyncTask<Void, Void, String> 
{
	public CityLoadTask(Context context) 
	{
		this.context = context;
	}
	
	
	@Override
	protected String doInBackground(Void... params) 
	{
		return requestPlace(params);
	}


	@Override
	protected void onPostExecute(String code) 
	{
		handleResult(code);
	}


	protected String requestPlace(Void... params) 
	{
		// The result is held in a field for handleResult, which runs later on the UI thread.
		placeDataSource = net.teldemex.tg.api.DataRepository.getInstance(context).getPlaces();
		return placeDataSource.code;
	}


	/*
	 * Member fields
	 */
	private Context context;		
	private PlaceDataSource placeDataSource;

	public static boolean idle = true;
	
	
	@Override
	protected void onPreExecute() {
		
		idle = false;
		super.onPreExecute();
	}


	protected void handleResult(String code) 
	{
		// There is no separate "server.netover" branch here, so that code also goes through
		// ErrorMessages.lookup.
		if(code.equals("ok"))
		{
			/* save data */
			if(placeDataSource.city != null)
			{
				SessionInfo.getInstance(context).saveCity(placeDataSource.city);
			}
		}
		else					/* Error */
		{
			ErrorMessages errorMessages = new ErrorMessages();
			CommonUtils.showToast(context, errorMessages.lookup(placeDataSource.errcode), Toast.LENGTH_SHORT);
		}
		
		idle = true;
	}


	@Override
	protected void onCancelled() {
		idle = true;
		super.onCancelled();
	}

}
