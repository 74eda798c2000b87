/*
 * Fetches company data in the background. On "ok" it saves the data to SessionInfo and reassigns
 * the shared Constants.SITE_URL in either branch of default_cart. "server.netover" and other codes
 * show toasts. There is no idle flag, so nothing here tracks whether a load is running.
 */
package net.teldemex.tg.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.www91woju.www.R;

import net.teldemex.tg.common.Constants;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.datasource.CompanyDataSource;

public class CompanyLoadTask extends AsyncTask<Void, Void, String>{
	
	private Context context;
	private CompanyDataSource companyDataSource;
	
	public CompanyLoadTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		return requestCompany(arg0);
	}
	
	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}
	
	protected String requestCompany(Void... arg0){
		companyDataSource = net.teldemex.tg.api.DataRepository.getInstance(context).getCompany();
		return companyDataSource.code;
	}
	
	protected void handleResult(String result){
		
		// Even on "ok", a null company skips both the save and the SITE_URL assignment.
		if(result.equals("ok")){
			
			/*INSERT INTO SESSION*/
			if(companyDataSource.company != null) {
				SessionInfo.getInstance(context)
					.saveCompany(companyDataSource.company);
				
				if(companyDataSource.company.default_cart){
					Constants.SITE_URL = "";
				}else{
					Constants.SITE_URL = "";
				}
			
			}
					
		}else if(result.equals("server.netover")){	/* server error */
			
			CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			
		}else{
			ErrorMessages errorMessages = new ErrorMessages();
			// errcode is read from the data source stored by requestCompany, so this depends on
			// doInBackground having run first.
			CommonUtils.showToast(context, errorMessages.lookup(companyDataSource.errcode), Toast.LENGTH_SHORT);
		}
	}
}
