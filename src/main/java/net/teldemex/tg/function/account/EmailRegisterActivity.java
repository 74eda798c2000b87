/*
 * Registers an account with an email and password, then, in the same background task, logs in and
 * fetches the account. On success the account is stored in DataRepository and AccountCache, and
 * ACTION_LOGIN_OK is broadcast before the screen closes; a failure shows the error of the step
 * that failed.
 */
package net.teldemex.tg.function.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.www91woju.www.R;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.AccountDataSource;
import net.teldemex.tg.service.datasource.BaseDataSource;

/**
 * Registration by email and password; then logs in with them like phone registration and ends
 * with ACTION_LOGIN_OK.
 */
public class EmailRegisterActivity extends BaseActivity {
	private EditText emailInput;
	private EditText passwordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.account_email_register);
		setTitleText(R.string.email_register);
		emailInput = (EditText) findViewById(R.id.edit_email);
		passwordInput = (EditText) findViewById(R.id.edit_password);
		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The email is trimmed but the password is kept as typed, spaces included; if
				// either is empty, error_320 is shown and nothing is sent.
				String email = emailInput.getText().toString().trim();
				String password = passwordInput.getText().toString();
				if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
					CommonUtils.showToast(EmailRegisterActivity.this, R.string.error_320, Toast.LENGTH_SHORT);
				} else {
					new RegisterTask().execute(email, password);
				}
			}
		});
	}

	/** register, then login, then the account; stops at the first reply that is not "ok". */
	class RegisterTask extends AsyncTask<String, Void, BaseDataSource> {

		@Override
		protected void onPreExecute() {
			showLoading(getString(R.string.loading_wait));
		}

		@Override
		protected BaseDataSource doInBackground(String... params) {
			DataRepository repository = DataRepository.getInstance(EmailRegisterActivity.this);
			// The email is the second argument, with empty strings in the first and fourth places
			// and "1" last; the same email and password are then used to log in.
			BaseDataSource source = repository.register("", params[0], params[1], "", "1");
			if (source.code.equals("ok")) {
				source = repository.login(params[0], params[1]);
			}
			// Runs only when the previous step returned "ok", so the result is either the first
			// failing step's source or the account source.
			if (source.code.equals("ok")) {
				source = repository.getAccountDataSource();
			}
			return source;
		}

		@Override
		protected void onPostExecute(BaseDataSource result) {
			hideLoading();
			// A failure at register or login returns a source that is not an AccountDataSource, so
			// it lands in the else branch and showError receives that step's source.
			if (result instanceof AccountDataSource && result.code.equals("ok")
					&& ((AccountDataSource) result).account != null) {
				DataRepository.getInstance(EmailRegisterActivity.this).setAccount(((AccountDataSource) result).account);
				AccountCache.setAccount(((AccountDataSource) result).account);
				sendBroadcast(new Intent("net.teldemex.tg.action.ACTION_LOGIN_OK"));
				finish();
			} else {
				CommonUtils.showError(EmailRegisterActivity.this, result);
			}
		}
	}
}
