/*
 * Shows one order, fetched by the order id passed in the ORDER extra. loadOrder shows the loading
 * view and starts LoadOrderTask, whose result fills the order field and then the screen through
 * fillOrderInfo. The refund button opens RefundOrderActivity with the order id. On return, the
 * screen sets its own result to OK for its caller and reloads the order.
 */
package net.teldemex.tg.function.order;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.OrderDataSource;
import net.teldemex.tg.service.model.Order;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 订单详情: the order named by the ORDER extra (an order id); a paid order offers a refund.
 */
public class OrderDetailActivity extends BaseActivity {

	private Context context = this;
	private String orderId;
	/**
	 * Null until the first successful load; the refund click reads its orderid.
	 */
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.order_detail);
		setTitleText(R.string.orders_detail_title);
		orderId = getIntent().getStringExtra("net.teldemex.tg.intent.extra.ORDER");
		findViewById(R.id.refund).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RefundOrderActivity.class);
				// Passes the loaded order's id under the same extra name this screen was started
				// with.
				intent.putExtra("net.teldemex.tg.intent.extra.ORDER", order.orderid);
				startActivityForResult(intent, 0);
			}
		});
		loadOrder();
	}

	private void loadOrder() {
		showLoading("正在获取订单信息,请稍后...");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order", orderId));
		new LoadOrderTask().execute(params);
	}

	/**
	 * buytime is read as seconds and multiplied by 1000 for formatTime, so 60 becomes 60000 ms.
	 */
	private void fillOrderInfo() {
		// Two process values count as unpaid; every other value, null included, is shown as paid.
		boolean unpaid = "WAIT_BUYER_PAY".equals(order.process) || "__CREATE__".equals(order.process);
		((TextView) findViewById(R.id.title)).setText(order.product != null ? order.product.name : order.sellername);
		((TextView) findViewById(R.id.orderid)).setText("订单号: " + order.orderid);
		((TextView) findViewById(R.id.price)).setText("金额: ￥" + CommonUtils.formatNumber(order.paymoney));
		((TextView) findViewById(R.id.count)).setText("数量: " + order.productnum);
		((TextView) findViewById(R.id.status)).setText("状态: " + (unpaid ? "待付款" : "已付款"));
		((TextView) findViewById(R.id.ordertime)).setText("下单时间: "
				+ CommonUtils.formatTime(Long.parseLong(order.buytime) * 1000));
		TextView address = (TextView) findViewById(R.id.address);
		// The address text is set only when a consignee exists; otherwise the row is hidden just
		// below.
		if (order.consignee != null) {
			address.setText("收货地址: " + order.consignee.name + " " + order.consignee.phone + " "
					+ order.consignee.region + " " + order.consignee.address);
		}
		address.setVisibility(order.consignee != null ? View.VISIBLE : View.GONE);
		// A refund is offered only for orders shown as paid.
		findViewById(R.id.refund).setVisibility(unpaid ? View.GONE : View.VISIBLE);
		// The content becomes visible only once an order has filled it.
		findViewById(R.id.layout_root).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// back from the refund page: the order may have changed
		setResult(RESULT_OK);
		loadOrder();
	}

	class LoadOrderTask extends AsyncTask<List<NameValuePair>, Object, String> {

		private OrderDataSource dataSource;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			// The data source is kept in a field for onPostExecute, and the returned code decides
			// success.
			dataSource = DataRepository.getInstance(context).getOrder(params[0]);
			return dataSource.code;
		}

		@Override
		protected void onPostExecute(String code) {
			hideLoading();
			if (code.equals("ok")) {
				order = dataSource.order;
				fillOrderInfo();
			} else {
				CommonUtils.showError(context, dataSource);
			}
		}
	}
}
