/*
 * Reads the deal from the DEAL extra and derives from its type whether an address row (goods) or a
 * lottery phone row (prize) is shown, keeping the total in step with the typed count. submit()
 * checks the count range, address, phone and payment in that order, then hands the order to
 * PayOrderTask. Each of the three callbacks it overrides opens OrderDetailActivity and closes this
 * screen. onActivityResult takes back the chosen address and, after phone binding, runs submit()
 * again.
 */
package net.teldemex.tg.function.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.payment.PaymentResult;
import net.teldemex.tg.service.datasource.PutOrderDataSource;
import net.teldemex.tg.service.model.Account;
import net.teldemex.tg.service.model.Consignee;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.Payment;
import net.teldemex.tg.telbind.TelBingActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提交订单, opened by a deal's buy button with the deal (DEAL): quantity, a delivery address for
 * goods, a bound lottery phone for prize deals, the payment; the order is put (the balance pays at
 * once) and, for Alipay, paid through the gateway. The order's detail screen follows.
 */
public class SubmitOrderActivity extends BaseActivity {

	/**
	 * Marks the phone-binding request; the address pick is recognised by its result code 2
	 * instead.
	 */
	private static final int REQUEST_PHONE = 1;

	private Context context = this;
	private Deal deal;
	/**
	 * Stays null until an address comes back from the consignee manager.
	 */
	private Consignee consignee;
	private boolean needsAddress;
	private boolean needsPhone;
	private EditText countEdit;
	private TextView totalText;
	private PaymentPicker paymentPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.submit_order);
		setTitleText("提交订单");
		deal = (Deal) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.DEAL");
		// Any other deal type needs neither an address nor a phone.
		needsAddress = "goods".equals(deal.type);
		needsPhone = "prize".equals(deal.type);

		((TextView) findViewById(R.id.deal_name)).setText(deal.name);
		((TextView) findViewById(R.id.price)).setText("￥" + CommonUtils.formatNumber("" + deal.nowprice));
		totalText = (TextView) findViewById(R.id.total);
		countEdit = (EditText) findViewById(R.id.count);
		countEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// readCount gives 0 for an empty or invalid field, so the total then shows 0; with
				// nowprice 12.5 and count 3 it shows 37.5 after formatting.
				totalText.setText("￥" + CommonUtils.formatNumber("" + deal.nowprice * readCount()));
			}
		});
		// Set after the watcher is attached so the total is computed at once; an oncemin of 0 or
		// less starts the count at 1.
		countEdit.setText("" + Math.max(1, deal.oncemin));

		View addressRow = findViewById(R.id.address_container);
		addressRow.setVisibility(needsAddress ? View.VISIBLE : View.GONE);
		addressRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen address comes back through onActivityResult with result code 2.
				CommonUtils.openConsigneeManager(SubmitOrderActivity.this, consignee, 0);
			}
		});
		findViewById(R.id.phone_container).setVisibility(needsPhone ? View.VISIBLE : View.GONE);
		// Shows "未绑定" when no account is cached or its lottery phone is empty.
		showPhone();

		paymentPicker = new PaymentPicker(this, (LinearLayout) findViewById(R.id.payment_list));
		paymentPicker.load();
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * An empty, non-numeric or too-large entry such as "99999999999" returns 0, which is below
	 * every minimum, so submit rejects it.
	 */
	private int readCount() {
		try {
			return Integer.parseInt(countEdit.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String lotteryPhone() {
		Account account = AccountCache.getAccount(context);
		return account == null ? null : account.lotteryphone;
	}

	private void showPhone() {
		String phone = lotteryPhone();
		((TextView) findViewById(R.id.phone)).setText(phone == null || phone.length() == 0 ? "未绑定" : phone);
	}

	private void submit() {
		int count = readCount();
		// An oncemax of 0 or less means no upper limit.
		int max = deal.oncemax > 0 ? deal.oncemax : Integer.MAX_VALUE;
		Payment payment = paymentPicker.getSelected();
		// With oncemin 2 and oncemax 5, a count of 6 shows "购买数量应在2-5件之间"; with oncemax 0 and
		// count 1 it shows "购买数量至少2件".
		if (count < Math.max(1, deal.oncemin) || count > max) {
			CommonUtils.showToast(context, deal.oncemax > 0 ? "购买数量应在" + Math.max(1, deal.oncemin) + "-"
					+ deal.oncemax + "件之间" : "购买数量至少" + Math.max(1, deal.oncemin) + "件", Toast.LENGTH_SHORT);
		} else if (needsAddress && consignee == null) {
			CommonUtils.showToast(context, "请选择收货地址", Toast.LENGTH_SHORT);
		} else if (needsPhone && (lotteryPhone() == null || lotteryPhone().length() == 0)) {
			// A missing phone opens the binding screen instead of a toast; submit resumes from
			// onActivityResult only if that screen returns RESULT_OK.
			startActivityForResult(new Intent(context, TelBingActivity.class), REQUEST_PHONE);
		} else if (payment == null) {
			CommonUtils.showToast(context, "请选择支付方式", Toast.LENGTH_SHORT);
		} else {
			showLoading("正在提交订单，请稍后...");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", deal.id));
			params.add(new BasicNameValuePair("num", "" + count));
			params.add(new BasicNameValuePair("payment_id", payment.id));
			if (needsAddress) {
				// The earlier check guarantees consignee is set whenever an address is needed.
				params.add(new BasicNameValuePair("address", consignee.id));
			}
			// A final copy lets the anonymous task's callbacks read the code.
			final String paymentCode = payment.code;
			new PayOrderTask(this, paymentCode) {
				@Override
				PutOrderDataSource put(List<NameValuePair> params) {
					return DataRepository.getInstance(context).putOrder(params);
				}

				@Override
				void onPut(String orderId) {
					CommonUtils.showToast(context, "self".equals(paymentCode) ? "支付成功" : "下单成功", Toast.LENGTH_SHORT);
					openOrder(orderId);
				}

				@Override
				void onPayResult(String orderId, PaymentResult result) {
					// The message is shown whatever the result status, and the order opens either
					// way.
					CommonUtils.showToast(context, result.getResultMessage(), Toast.LENGTH_SHORT);
					openOrder(orderId);
				}

				@Override
				void onPayFailed(String orderId) {
					// The order already exists after a successful put, so its detail screen opens
					// even though it is unpaid.
					openOrder(orderId);
				}
			}.execute(params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the address list answers 2 with the chosen address
		if (resultCode == 2) {
			// Only the result code is checked here, not the request code.
			consignee = (Consignee) data.getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE");
			((TextView) findViewById(R.id.address)).setText(consignee.name + " " + consignee.phone + "\n"
					+ consignee.region + " " + consignee.address);
		} else if (requestCode == REQUEST_PHONE && resultCode == RESULT_OK) {
			showPhone();
			// Reruns every check, now with the freshly bound phone shown and cached.
			submit();
		}
	}

	private void openOrder(String orderId) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		// This ORDER extra carries the order id as a string, not an Order object.
		intent.putExtra("net.teldemex.tg.intent.extra.ORDER", orderId);
		startActivity(intent);
		// Closing the form means Back from the order does not lead to a resubmit.
		finish();
	}
}
