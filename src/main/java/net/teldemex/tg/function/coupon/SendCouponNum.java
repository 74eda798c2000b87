/*
 * Shows a coupon's deal, number, password and seller details, and on the button tap opens an SMS
 * composer with the same details filled into the message body. The coupon comes from the same
 * intent extra as in CouponInfoActivity, but initViews reads coupon and coupon.deal directly, so
 * the extra must be present.
 */
package net.teldemex.tg.function.coupon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.www91woju.www.R;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.Coupon;

public class SendCouponNum extends BaseActivity {

	private Coupon coupon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.fragment_send_coupon);
		setTitleText(R.string.share_deal_button_share);
		
		Intent intent = getIntent();
		coupon = (Coupon) intent.getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_COUPON");
		
		initViews();
	}
	
	private void initViews(){
		((TextView)findViewById(R.id.name)).setText(coupon.deal.flag);
		((TextView)findViewById(R.id.code)).setText(CommonUtils.formatCode(coupon.number));
		((TextView)findViewById(R.id.coupon_password)).setText(coupon.password);
		((TextView)findViewById(R.id.address)).setText("店名："+coupon.deal.sellername+"\n"+"地址："+coupon.deal.selleraddress+"\n"+"电话："+coupon.deal.sellerphone);
		
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An ACTION_SENDTO intent with the bare "smsto:" URI targets only SMS apps and
				// sets no recipient, so the user chooses one.
				Uri uri = Uri.parse("smsto:");  
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);  
				intent.putExtra("sms_body","【"+getString(R.string.app_name)+"】"+ coupon.deal.name+"。券号："+CommonUtils.formatCode(coupon.number)+" 密码："+coupon.password+"。店名："+coupon.deal.sellername+"地址："+coupon.deal.selleraddress+"电话："+coupon.deal.sellerphone+"。订单详情请查看：http://www.groupbuy.example/");   
				// Without this check, startActivity would throw ActivityNotFoundException on a
				// device with no SMS app; a toast is shown instead.
				if (intent.resolveActivity(getPackageManager()) != null) { 
					startActivity(intent);   
				}else{
					CommonUtils.showToast(SendCouponNum.this, "未发现短信应用,请安装后重试");
				}
			}
		});
	}
	
	@Override
	protected void onTopNavClick(int navIndex){
		if(navIndex == NAV_BACK){
			this.finish();
		}
	}

}
