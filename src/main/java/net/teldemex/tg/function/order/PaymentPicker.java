/*
 * Fetches the payment methods on a background task and inflates one row per method into the given
 * layout. The row clicks and getSelected share selectedIndex, which starts at 0, so the first row
 * is both checked and selected from the start. Callers call load() once and read getSelected() at
 * submit time; until the fetch succeeds it returns null, and after a failed fetch it stays null.
 */
package net.teldemex.tg.function.order;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.PaymentsDataSource;
import net.teldemex.tg.service.model.Payment;
import net.teldemex.tg.service.model.PaymentList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The payment rows of the order and pay-bill screens: loads the payments, shows one radio row each
 * (the first checked) and tells which one is chosen.
 */
class PaymentPicker {

	private Context context;
	private LinearLayout layout;
	private PaymentList paymentList;
	/**
	 * Holds one radio button per row, in the same order as listPayment, so an index selects both.
	 */
	private List<RadioButton> checks = new ArrayList<RadioButton>();
	/**
	 * Defaults to 0, matching the first row checked in addRows.
	 */
	private int selectedIndex;

	PaymentPicker(Context context, LinearLayout layout) {
		this.context = context;
		this.layout = layout;
	}

	/**
	 * Rows are appended, not replaced, so a second call would add a second set of rows.
	 */
	void load() {
		new PaymentsTask().execute();
	}

	/** The chosen payment, null while none is loaded. */
	Payment getSelected() {
		// The empty-list check keeps get(0) from running on a reply with no payments.
		if (paymentList == null || paymentList.listPayment.isEmpty()) {
			return null;
		}
		return paymentList.listPayment.get(selectedIndex);
	}

	private void addRows() {
		for (int i = 0; i < paymentList.listPayment.size(); i++) {
			Payment payment = paymentList.listPayment.get(i);
			// Inflated without attaching, so the addView at the end adds each row exactly once.
			View view = LayoutInflater.from(context).inflate(R.layout.payment_list_item, layout, false);
			ImageView icon = (ImageView) view.findViewById(R.id.pay_icon);
			// Codes other than the three below keep whatever icon the row layout has.
			if ("self".equals(payment.code)) {
				icon.setBackgroundResource(R.drawable.ic_balance_plugin);
			} else if ("alipaymobile".equals(payment.code)) {
				icon.setBackgroundResource(R.drawable.ic_alipay_plugin);
			} else if ("cod".equals(payment.code)) {
				icon.setBackgroundResource(R.drawable.ic_daofu_plugin);
			}
			((TextView) view.findViewById(R.id.name)).setText(payment.name);
			((TextView) view.findViewById(R.id.pay_tips)).setText(payment.detail);
			RadioButton check = (RadioButton) view.findViewById(R.id.checked);
			check.setChecked(i == 0);
			checks.add(check);
			final int index = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unchecks the previously selected row before checking this one, so exactly
					// one row stays checked after each click.
					checks.get(selectedIndex).setChecked(false);
					selectedIndex = index;
					checks.get(index).setChecked(true);
				}
			});
			layout.addView(view);
		}
	}

	class PaymentsTask extends AsyncTask<Void, Void, String> {

		private PaymentsDataSource dataSource;

		@Override
		protected String doInBackground(Void... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("listall", "4"));
			dataSource = DataRepository.getInstance(context).fetchPayments(params);
			return dataSource.code;
		}

		@Override
		protected void onPostExecute(String code) {
			// On a failure or a missing list no rows are added and getSelected keeps returning
			// null.
			if (code.equals("ok") && dataSource.paymentList != null) {
				paymentList = dataSource.paymentList;
				addRows();
			} else {
				CommonUtils.showError(context, dataSource);
			}
		}
	}
}
