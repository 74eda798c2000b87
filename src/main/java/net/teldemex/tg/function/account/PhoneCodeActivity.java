/*
 * Builds a shared phone-verification form and runs two requests through RequestTask. The SMS code
 * request needs an 11-character phone and a captcha; the subclass's submit needs the phone, the
 * SMS code and, when shown, a password of at least 7 characters. Subclasses call initForm in
 * onCreate, and every view field is null until then. A successful code request starts a 60-second
 * CountdownHandler countdown that disables the get-code button; a failed one reloads the captcha.
 */
package net.teldemex.tg.function.account;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.api.ApiUrl;
import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.BaseDataSource;
import net.teldemex.tg.telbind.CountdownHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The form shared by quick login and find password: phone, captcha, an SMS code sent the way
 * registration sends it (60 s before the next), then the screen's own request.
 */
abstract class PhoneCodeActivity extends BaseActivity implements CountdownHandler.CountdownListener {
	protected EditText phoneInput;
	protected EditText captchaInput;
	protected EditText codeInput;
	protected EditText passwordInput;
	private ImageView captchaImage;
	private Button getCodeButton;
	private DisplayImageOptions captchaOptions;
	private CountdownHandler countdownHandler = new CountdownHandler();
	/**
	 * Seconds left before the get-code button is enabled again; message 0 sets it to 60, and each
	 * tick decrements it once.
	 */
	private int countdown = 0;

	/** The screen's request, off the main thread; the returned source's code "ok" is success. */
	protected abstract BaseDataSource submit(List<NameValuePair> params);

	/** After an "ok" reply, on the main thread. */
	protected abstract void onSubmitted();

	protected void initForm(int titleRes, boolean withPassword) {
		setContentLayout(R.layout.account_phone_code);
		setTitleText(titleRes);
		phoneInput = (EditText) findViewById(R.id.edit_phone);
		captchaInput = (EditText) findViewById(R.id.verify_code);
		codeInput = (EditText) findViewById(R.id.edit_code);
		passwordInput = (EditText) findViewById(R.id.edit_password);
		// The submit handler reads this visibility to decide whether to check and send a password.
		passwordInput.setVisibility(withPassword ? View.VISIBLE : View.GONE);
		captchaImage = (ImageView) findViewById(R.id.image);
		getCodeButton = (Button) findViewById(R.id.get_code);
		Button submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setText(titleRes);
		countdownHandler.setListener(this);

		// Memory and disk caching are off so each load fetches a new captcha instead of showing a
		// stored one.
		captchaOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
		loadCaptcha();
		captchaImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCaptcha();
			}
		});
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the length of the trimmed phone is checked, so any 11 characters pass.
				if (phoneInput.getText().toString().trim().length() != 11) {
					CommonUtils.showToast(PhoneCodeActivity.this, R.string.signup_phone_error, Toast.LENGTH_SHORT);
				} else if (TextUtils.isEmpty(captchaInput.getText().toString().trim())) {
					CommonUtils.showToast(PhoneCodeActivity.this, R.string.signup_captcha_hint, Toast.LENGTH_SHORT);
				} else {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("phone", phoneInput.getText().toString().trim()));
					params.add(new BasicNameValuePair("seccode", captchaInput.getText().toString().trim()));
					// true marks this as the SMS code request; the phone and captcha go as "phone"
					// and "seccode".
					new RequestTask(true).execute(params);
				}
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = passwordInput.getText().toString();
				if (phoneInput.getText().toString().trim().length() != 11) {
					CommonUtils.showToast(PhoneCodeActivity.this, R.string.signup_phone_error, Toast.LENGTH_SHORT);
				} else if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
					CommonUtils.showToast(PhoneCodeActivity.this, R.string.signup_send_first, Toast.LENGTH_SHORT);
				} else if (passwordInput.getVisibility() == View.VISIBLE && password.trim().length() < 7) {
					CommonUtils.showToast(PhoneCodeActivity.this, "密码不能少于7位！", Toast.LENGTH_SHORT);
				} else {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("phone", phoneInput.getText().toString().trim()));
					params.add(new BasicNameValuePair("vfcode", codeInput.getText().toString().trim()));
					if (passwordInput.getVisibility() == View.VISIBLE) {
						params.add(new BasicNameValuePair("password", password));
					}
					new RequestTask(false).execute(params);
				}
			}
		});
	}

	private void loadCaptcha() {
		ImageLoader.getInstance().displayImage(ApiUrl.getInstance(this).getCaptchaParams(), captchaImage, captchaOptions);
	}

	// 0 starts the countdown, 1 is each later second
	@Override
	public void onCountdownTick(int what) {
		// Message 0 resets the count to 60. Each call then shows the current count and posts
		// message 1 a second later, so the button reads (60), (59) down to (1), and on the call
		// after the count reaches 0 it is re-enabled as 重新获取.
		if (what == 0) {
			countdown = 60;
		}
		if (countdown > 0) {
			getCodeButton.setEnabled(false);
			getCodeButton.setText("(" + countdown-- + ")重新获取");
			countdownHandler.sendEmptyMessageDelayed(1, 1000L);
		} else {
			getCodeButton.setEnabled(true);
			getCodeButton.setText("重新获取");
		}
	}

	/** Either the SMS code request or the screen's own request. */
	class RequestTask extends AsyncTask<List<NameValuePair>, Void, BaseDataSource> {
		private final boolean codeRequest;

		RequestTask(boolean codeRequest) {
			this.codeRequest = codeRequest;
		}

		@Override
		protected void onPreExecute() {
			// Shows the verify message for the code request and a general wait message for submit.
			showLoading(getString(codeRequest ? R.string.phonebinder_verify : R.string.loading_wait));
		}

		@Override
		protected BaseDataSource doInBackground(List<NameValuePair>... params) {
			// submit runs here on the background thread, so its network calls don't block the UI
			// and it must not touch views.
			return codeRequest ? DataRepository.getInstance(PhoneCodeActivity.this).sendVerifyCode(params[0])
					: submit(params[0]);
		}

		@Override
		protected void onPostExecute(BaseDataSource result) {
			hideLoading();
			// The code "server.netover" gets its own message; other failures show a message looked
			// up by errcode.
			if (result.code.equals("ok")) {
				if (codeRequest) {
					CommonUtils.showToast(PhoneCodeActivity.this, R.string.pay_check_msg, Toast.LENGTH_LONG);
					countdownHandler.sendEmptyMessage(0);
				} else {
					onSubmitted();
				}
			} else if (result.code.equals("server.netover")) {
				CommonUtils.showToast(PhoneCodeActivity.this, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				CommonUtils.showToast(PhoneCodeActivity.this, new ErrorMessages().lookup(result.errcode), Toast.LENGTH_SHORT);
				// After a failed code request a new captcha is loaded, so the next try uses a
				// fresh one.
				if (codeRequest) {
					loadCaptcha();
				}
			}
		}
	}
}
