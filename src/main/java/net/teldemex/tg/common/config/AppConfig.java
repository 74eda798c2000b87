package net.teldemex.tg.common.config;

import android.content.Context;

import com.www91woju.www.R;

import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.api.DataRepository;

/**
 * Where the API lives and the query every request starts with.
 */
public class AppConfig {
	/** "1" shows the cart entry on the My tab. */
	public static String cartFlag;

	private static AppConfig instance;
	// set at run time (tests, the start example); null means the string resource api_address
	private static String apiAddress;

	private Context context;

	private AppConfig(Context context) {
		this.context = context.getApplicationContext();
	}

	public static AppConfig getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AppConfig(context);
		}
		return instance;
	}

	public void setApiAddress(String address) {
		apiAddress = address;
	}

	private String getApiAddress() {
		return apiAddress != null ? apiAddress : context.getString(R.string.api_address);
	}

	/**
	 * The API address followed by "?appcode=...&token=...": a full URL that ApiUrl appends
	 * "&name=value" pairs to.
	 */
	public String getSessionQuery() {
		String token = DataRepository.getInstance(context).getToken();
		return getApiAddress() + "?appcode=YOUR_APP_CODE&token=" + (token == null ? "" : token);
	}

	public String getCityCode() {
		String city = context instanceof TeldeMexApplication
				? ((TeldeMexApplication) context).getMyCityId() : null;
		return city == null ? "" : city;
	}
}
