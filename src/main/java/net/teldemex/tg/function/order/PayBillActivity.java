/*
 * Checks the amount typed for the seller from EXTRA_SELLER and the payment picked in
 * PaymentPicker, then puts a pay-bill order through PayOrderTask, which calls back here on the
 * main thread. The payment rows load asynchronously from onCreate, so pay() finds no payment until
 * that fetch succeeds. A balance payment or a gateway result with status "9000" ends in
 * showResult, which replaces this screen with PaySellerPayResult.
 */
package net.teldemex.tg.function.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.payment.PaymentResult;
import net.teldemex.tg.service.datasource.PutOrderDataSource;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.service.model.Payment;
import net.teldemex.tg.service.model.Seller;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 买单: pays a seller's bill (EXTRA_SELLER). The amount becomes a pay-bill order, paid by balance or
 * through the gateway; PaySellerPayResult then shows it.
 */
public class PayBillActivity extends BaseActivity {

	private Context context = this;
	private Seller seller;
	private EditText moneyEdit;
	private PaymentPicker paymentPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.pay_bill);
		setTitleText("买单");
		seller = (Seller) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER");
		((TextView) findViewById(R.id.seller_name)).setText(seller.sellername);
		moneyEdit = (EditText) findViewById(R.id.money);
		paymentPicker = new PaymentPicker(this, (LinearLayout) findViewById(R.id.payment_list));
		paymentPicker.load();
		findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	/**
	 * Runs on each tap of the pay button; nothing is sent unless both the amount and a payment
	 * pass their checks.
	 */
	private void pay() {
		final String money = moneyEdit.getText().toString();
		double amount;
		try {
			amount = Double.parseDouble(money);
		} catch (NumberFormatException e) {
			// Text that does not parse, such as an empty field or "abc", counts as 0 and so fails
			// the amount check below; "-3" also fails, and "12.5" passes.
			amount = 0;
		}
		Payment payment = paymentPicker.getSelected();
		if (amount <= 0) {
			CommonUtils.showToast(context, "请输入正确的消费金额", Toast.LENGTH_SHORT);
		} else if (payment == null) {
			CommonUtils.showToast(context, "请选择支付方式", Toast.LENGTH_SHORT);
		} else {
			showLoading("正在提交订单，请稍后...");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("seller", seller.id));
			// The raw text is sent, not the parsed value, so "12.50" goes to the server exactly as
			// typed.
			params.add(new BasicNameValuePair("money", money));
			params.add(new BasicNameValuePair("payment_id", payment.id));
			// onPayFailed is not overridden, so a payment code that is neither balance nor gateway
			// leaves this screen open after PayOrderTask's unpaid toast.
			new PayOrderTask(this, payment.code) {
				@Override
				PutOrderDataSource put(List<NameValuePair> params) {
					return DataRepository.getInstance(context).submitPayBill(params);
				}

				@Override
				void onPut(String orderId) {
					showResult(orderId, money);
				}

				@Override
				void onPayResult(String orderId, PaymentResult result) {
					// Any other status keeps the screen open and shows the payment result's
					// message as a toast.
					if (result.getResultStatus().equals("9000")) {
						showResult(orderId, money);
					} else {
						CommonUtils.showToast(context, result.getResultMessage(), Toast.LENGTH_SHORT);
					}
				}
			}.execute(params);
		}
	}

	private void showResult(String orderId, String money) {
		// The Order carries only the id and the typed amount; nothing else from the server reply
		// is copied into it.
		Order order = new Order();
		order.orderid = orderId;
		order.paymoney = money;
		Intent intent = new Intent(context, PaySellerPayResult.class);
		intent.putExtra("net.teldemex.tg.intent.extra.ORDER", order);
		intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", seller);
		startActivity(intent);
		// Closing the form means Back from the result screen does not return to an already paid
		// bill.
		finish();
	}
}
