/*
 * A password reset screen built on PhoneCodeActivity's form with the password field shown. Its
 * request is resetPassword, and success shows a toast and closes the screen.
 */
package net.teldemex.tg.function.account;

import android.os.Bundle;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.List;

import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.BaseDataSource;

import org.apache.http.NameValuePair;

/**
 * Sets a new password for the account of a phone, proved by an SMS code.
 */
public class FindPasswordActivity extends PhoneCodeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// true shows the password field, so submit's params carry phone, vfcode and the new
		// password.
		initForm(R.string.find_password_title, true);
	}

	@Override
	protected BaseDataSource submit(List<NameValuePair> params) {
		return DataRepository.getInstance(this).resetPassword(params);
	}

	@Override
	protected void onSubmitted() {
		CommonUtils.showToast(this, R.string.find_password_done, Toast.LENGTH_LONG);
		finish();
	}
}
