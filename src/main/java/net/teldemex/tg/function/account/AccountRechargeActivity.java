/*
 * Takes a recharge amount, checks that it is a positive number, creates the recharge order on a
 * background task, then opens ConfirmRechargeOrderActivity with the order for a result. Result
 * code 5 from that screen finishes this one; any other result leaves it open.
 */
package net.teldemex.tg.function.account;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.order.ConfirmRechargeOrderActivity;
import net.teldemex.tg.service.datasource.RechargeOrderDatasource;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 账户充值: the amount becomes a recharge order, confirmed and paid in ConfirmRechargeOrderActivity;
 * its result 5 (paid) closes this screen too.
 */
public class AccountRechargeActivity extends BaseActivity {

	private Context context = this;
	private EditText moneyEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.account_recharge);
		setTitleText("账户充值");
		moneyEdit = (EditText) findViewById(R.id.money);
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createOrder();
			}
		});
	}

	private void createOrder() {
		String money = moneyEdit.getText().toString();
		double amount;
		try {
			// Unparsable input such as "" or "abc" counts as 0 and is rejected below with the same
			// toast as a non-positive amount.
			amount = Double.parseDouble(money);
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			CommonUtils.showToast(context, "请输入正确的充值金额", Toast.LENGTH_SHORT);
			return;
		}
		showLoading("正在创建充值订单，请稍后...");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The raw text is sent, not the parsed amount, so "10.50" goes out as typed.
		params.add(new BasicNameValuePair("money", money));
		new CreateOrderTask().execute(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; requestCode and data are ignored.
		if (resultCode == 5) {
			finish();
		}
	}

	class CreateOrderTask extends AsyncTask<List<NameValuePair>, Void, String> {

		private RechargeOrderDatasource dataSource;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			// The data source is kept in a field so onPostExecute can read its order or its error
			// after only the code is returned.
			dataSource = DataRepository.getInstance(context).createRechargeOrder(params[0]);
			return dataSource.code;
		}

		@Override
		protected void onPostExecute(String code) {
			hideLoading();
			// Continuing needs both an "ok" code and a non-null order; anything else shows the
			// source's error.
			if (code.equals("ok") && dataSource.order != null) {
				Intent intent = new Intent(context, ConfirmRechargeOrderActivity.class);
				intent.putExtra("net.teldemex.tg.intent.extra.ORDER", dataSource.order);
				startActivityForResult(intent, 0);
			} else {
				CommonUtils.showError(context, dataSource);
			}
		}
	}
}
