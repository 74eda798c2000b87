/*
 * Signs in with a phone and its SMS code through PhoneCodeActivity's form, with the password
 * hidden, then fetches the account within the same background submit. On success the account is
 * stored and ACTION_LOGIN_OK is broadcast before the screen closes.
 */
package net.teldemex.tg.function.account;

import android.content.Intent;
import android.os.Bundle;

import com.www91woju.www.R;

import java.util.List;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.service.datasource.AccountDataSource;
import net.teldemex.tg.service.datasource.BaseDataSource;
import net.teldemex.tg.service.datasource.LoginDataSource;

import org.apache.http.NameValuePair;

/**
 * Login with a phone and its SMS code; like registration it ends with ACTION_LOGIN_OK, which
 * closes the login screen with RESULT_OK.
 */
public class QuickPhoneLoginActivity extends PhoneCodeActivity {
	/**
	 * Set by submit on the background thread and read by onSubmitted after an "ok" reply, so it
	 * holds the account source whenever onSubmitted runs.
	 */
	private AccountDataSource accountSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initForm(R.string.quick_login_title, false);
	}

	@Override
	protected BaseDataSource submit(List<NameValuePair> params) {
		// quickSignIn uses the common.api DataRepository, while the account fetch and storing use
		// the net.teldemex.tg.api one; a sign-in that isn't "ok" is returned as it is and no
		// account is fetched.
		LoginDataSource loginSource = net.teldemex.tg.common.api.DataRepository.getInstance(this).quickSignIn(params);
		if (!loginSource.code.equals("ok")) {
			return loginSource;
		}
		accountSource = DataRepository.getInstance(this).getAccountDataSource();
		return accountSource;
	}

	@Override
	protected void onSubmitted() {
		// With a null account the screen still finishes, but nothing is stored or broadcast.
		if (accountSource.account != null) {
			DataRepository.getInstance(this).setAccount(accountSource.account);
			AccountCache.setAccount(accountSource.account);
			sendBroadcast(new Intent("net.teldemex.tg.action.ACTION_LOGIN_OK"));
		}
		finish();
	}
}
