/*
 * Shows one coupon taken from the intent: its formatted number and password, its deal flag as the
 * title, its expiry date and a QR code built from the number and password. The detail button opens
 * OrderDetailActivity for the coupon's order, and the right navigation button hands the same
 * coupon to SendCouponNum. createQrCode encodes the text with ZXing's QRCodeWriter and copies the
 * module matrix pixel by pixel into a bitmap.
 */
package net.teldemex.tg.function.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.www91woju.www.R;

import java.util.Hashtable;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.order.OrderDetailActivity;
import net.teldemex.tg.service.model.Coupon;

public class CouponInfoActivity extends BaseActivity {

	private TextView passwordView;
	private TextView codeView;
	private TextView titleView;
	private ImageView qrCodeView;
	private TextView timeView;
	private Coupon coupon;
	private Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.listitem_coupon_code);
		setRightButtonText("发送给好友");
		setTitleText(R.string.coupon);
		
		Intent intent = getIntent();
		// The same extra key is used by MyCouponListActivity and SendCouponNum; if it is absent,
		// coupon is null and the fields below are left unfilled.
		coupon = (Coupon) intent.getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_COUPON");
		
		initViews();
		
	}
	
	private void initViews(){
		passwordView = (TextView) findViewById(R.id.coupon_password);
		codeView = (TextView) findViewById(R.id.code);
		titleView = (TextView) findViewById(R.id.title);
		timeView = (TextView) findViewById(R.id.time);
		qrCodeView = (ImageView) findViewById(R.id.qrcode);
		findViewById(R.id.detail).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				// Only the order id is passed on, under the ORDER extra key, and the detail screen
				// works from that id alone.
				intent.putExtra("net.teldemex.tg.intent.extra.ORDER", coupon.orderid);
				context.startActivity(intent);
			}
		});
		if(coupon!=null){
			passwordView.setText(CommonUtils.formatCode(coupon.password));
			codeView.setText(CommonUtils.formatCode(coupon.number));
			titleView.setText(coupon.deal.flag);
			// The payload joins the number and password with '#', so number "1234" and password
			// "5678" encode "1234#5678".
			qrCodeView.setImageBitmap(createQrCode(coupon.number + "#"+ coupon.password));
			// perioddate is a string of seconds, so it is parsed and multiplied by 1000 to get the
			// milliseconds formatDate expects; "1000" becomes 1000000 ms, and a non-numeric value
			// makes parseLong throw.
			timeView.setText("有效期至:" + CommonUtils.formatDate(Long.parseLong(coupon.perioddate)*1000));
		}
		
	}
	
	@Override
	protected void onTopNavClick(int navIndex){
		if(navIndex == NAV_BACK){
			this.finish();
		}
		// The two checks are independent ifs, but navIndex can equal only one constant, so at most
		// one branch runs per click.
		if(navIndex == NAV_RIGHT){
			Intent intent = new Intent(this, SendCouponNum.class);
			intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_COUPON",coupon);
			startActivity(intent);
		}
		
	}
	
	//create QR code
	private Bitmap createQrCode(String str) {
		
		float scale = getResources().getDisplayMetrics().density;
		// 140 dp is converted to pixels and rounded to the nearest pixel: at density 2.0 this is
		// 140*2+0.5 = 280.5, which truncates to 280.
		int width = (int) (140 * scale + 0.5f);
		Bitmap bitmap = null;
		try {
			int height = (int) (140 * scale + 0.5f);
			// 需要引入core包
			QRCodeWriter writer = new QRCodeWriter();
	 
			// The hints set UTF-8 so non-ASCII text encodes correctly, remove the quiet-zone
			// margin so the code fills the whole bitmap, and select level H, the highest error
			// correction.
			Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();  
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");  
			hst.put(EncodeHintType.MARGIN, 0);  
			hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
	
			BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, width,
					height, hst);
	 
			// The pixels are stored row-major at index y*width+x: set modules are opaque black and
			// all others are opaque white.
			int[] pixels = new int[width * height];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					}
					else{
						pixels[y * width + x] = 0xffffffff;
					}
	 
				}
			}
			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			
		} catch (WriterException e) {
			// When encoding fails, bitmap stays null, and setImageBitmap(null) leaves the
			// ImageView empty.
			e.printStackTrace();
		} 
		return bitmap;
	}
	
}
