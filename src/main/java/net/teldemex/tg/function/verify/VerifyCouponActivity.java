/*
 * verify() trims and checks both fields, then VerifyTask sends the coupon to the server off the
 * main thread and writes the outcome into the result text. When ARG1 is present, onCreate fills
 * both fields from the extras and verifies at once, so a scanned coupon needs no button press;
 * otherwise the seller types the values and taps verify.
 */
package net.teldemex.tg.function.verify;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.www91woju.www.R;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.QrCpScanDataSource;

/**
 * 验券 for sellers: a coupon's number and password are checked (and used) by the server. A scan
 * (QrScanActivity) passes both as ARG1 and ARG2 and they are checked at once.
 */
public class VerifyCouponActivity extends BaseActivity {

	private Context context = this;
	private EditText numberEdit;
	private EditText passwordEdit;
	/**
	 * Holds the last outcome; it is cleared before each new request and stays empty after a
	 * network error.
	 */
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.verify_coupon);
		setTitleText("验证团购券");
		numberEdit = (EditText) findViewById(R.id.number);
		passwordEdit = (EditText) findViewById(R.id.password);
		resultText = (TextView) findViewById(R.id.result);
		findViewById(R.id.verify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verify();
			}
		});
		String scanned = getIntent().getStringExtra("net.teldemex.tg.intent.extra.ARG1");
		// With no ARG1 the fields start empty and nothing is sent until the button is tapped.
		if (scanned != null) {
			numberEdit.setText(scanned);
			passwordEdit.setText(getIntent().getStringExtra("net.teldemex.tg.intent.extra.ARG2"));
			verify();
		}
	}

	private void verify() {
		String number = numberEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		if (number.length() == 0) {
			CommonUtils.showToast(context, "请输入券号", Toast.LENGTH_SHORT);
		} else if (password.length() == 0) {
			CommonUtils.showToast(context, "请输入密码", Toast.LENGTH_SHORT);
		} else {
			showLoading("正在验证，请稍后...");
			// Clears the previous outcome so it is not mistaken for the reply to this request.
			resultText.setText("");
			new VerifyTask().execute(number, password);
		}
	}

	class VerifyTask extends AsyncTask<String, Void, String> {

		private QrCpScanDataSource dataSource;

		@Override
		protected String doInBackground(String... params) {
			// the coupon as "number|password", and as its QR code reads
			dataSource = DataRepository.getInstance(context).getQrCpScan(params[0] + "|" + params[1],
					params[0] + "#" + params[1]);
			// The code alone drives onPostExecute; the coupon and error code are read from the
			// stored data source.
			return dataSource.code;
		}

		@Override
		protected void onPostExecute(String code) {
			hideLoading();
			// An "ok" reply without a coupon counts as a failure and falls through to the
			// error-code lookup.
			if (code.equals("ok") && dataSource.qrCoupon != null) {
				resultText.setText("验证成功\n" + dataSource.qrCoupon.flag + "\n券号: "
						+ CommonUtils.formatCode(dataSource.qrCoupon.number));
			} else if (code.equals("server.netover")) {
				// This code only gets a toast; the result text stays empty.
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				// Every other failure looks up the message for the server's error code and shows
				// it both in the result text and as a toast.
				String message = new ErrorMessages().lookup(dataSource.errcode);
				resultText.setText("验证失败: " + message);
				CommonUtils.showToast(context, message, Toast.LENGTH_SHORT);
			}
		}
	}
}
