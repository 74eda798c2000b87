package net.teldemex.tg.function.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.www91woju.www.R;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.verify.VerifyCouponActivity;

import qrcamera.QrCamera;

/**
 * 扫一扫: reads a coupon's QR code ("number#password", as CouponInfoActivity draws it) with the
 * camera and hands number and password to VerifyCouponActivity, which checks them.
 */
public class QrScanActivity extends BaseActivity implements QrCamera.Callback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.qr_scan);
		setTitleText("扫一扫");
	}

	@Override
	protected void onResume() {
		super.onResume();
		QrCamera.open(this);
	}

	@Override
	protected void onPause() {
		QrCamera.close();
		super.onPause();
	}

	@Override
	public void onDecoded(String text) {
		String[] parts = text.split("#");
		if (parts.length != 2 || parts[0].length() == 0 || parts[1].length() == 0) {
			// not a coupon code: keep scanning
			CommonUtils.showToast(this, "无法识别的二维码", Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent(this, VerifyCouponActivity.class);
		intent.putExtra("net.teldemex.tg.intent.extra.ARG1", parts[0]);
		intent.putExtra("net.teldemex.tg.intent.extra.ARG2", parts[1]);
		startActivity(intent);
		finish();
	}
}
