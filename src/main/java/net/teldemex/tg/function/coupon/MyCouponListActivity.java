/*
 * Shows the user's coupons in a paged pull-to-refresh list. onCreate binds a CouponListAdapter and
 * calls loadData(true, null), and the base class routes each load to requestData, which starts a
 * CouponLoadTask. The task fetches a page through DataRepository in the background, then on the UI
 * thread either replaces couponList or appends to it, and it always ends by calling
 * onLoadFinished. Reaching the bottom of the list requests the next page with a "page" parameter,
 * and tapping a coupon opens CouponInfoActivity with that coupon.
 */
package net.teldemex.tg.function.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.base.BaseListActivity;
import net.teldemex.tg.service.adapter.CouponListAdapter;
import net.teldemex.tg.service.datasource.CouponsDataSource;
import net.teldemex.tg.service.model.Coupon;
import net.teldemex.tg.service.model.CouponList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyCouponListActivity extends BaseListActivity {

	private CouponList couponList;

	private Context context = this;

	private CouponListAdapter adapter;

	public MyCouponListActivity() {
		super();
		// couponList starts as an empty, non-null object, so the scroll check and the first merge
		// can read it before any data has arrived.
		couponList = new CouponList();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentLayout(R.layout.coupon_wallet_activity);
		setTitleText(this.getString(R.string.coupon));
		this.setPullListView(findViewById(R.id.list));
		super.onCreate(savedInstanceState);

		// init click
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are offset by one from couponList, so position 3 maps to
				// listCoupon index 2; positions past the list size are ignored.
				if (position > couponList.listCoupon.size())
					return;
				Coupon coupon = couponList.listCoupon.get(position - 1);
				Intent intent = new Intent(context, CouponInfoActivity.class);
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_COUPON",
						coupon);
				startActivity(intent);
			}
		});

		// init listadapter
		adapter = new CouponListAdapter(this, couponList);
		bindListAdapter(adapter);

		loadData(true, null);

	}

	@Override
	protected void clearListData() {
		// Only the adapter receives a fresh empty CouponList; the couponList field keeps its
		// previous contents.
		adapter.setData(new CouponList());
	}

	@Override
	protected void requestData(List<NameValuePair> paramList) {
		new CouponLoadTask().execute(paramList);

	}

	@Override
	protected void onListScroll(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// load the next page once the end of the list is reached
		if (couponList != null && couponList.perpage != 0
				&& couponList.pagenow < couponList.pageall
				&& totalItemCount > couponList.perpage
				&& totalItemCount - (firstVisibleItem + visibleItemCount) == 0) {
			// For example, with perpage 10, pagenow 1, pageall 3 and 11 items where the 6 visible
			// items start at index 5, 11-(5+6) is 0, so page 2 is requested.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page", ""
					+ (couponList.pagenow + 1)));
			loadData(false, params);
		}
	}

	class CouponLoadTask extends AsyncTask<List<NameValuePair>, Void, String> {

		/**
		 * The last data source is kept here so that handleResult, on the UI thread, can read its
		 * couponList and errcode.
		 */
		private CouponsDataSource response;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return loadCoupons(params);
		}

		protected String loadCoupons(List<NameValuePair>... params) {

			// Request data to remote service
			List<NameValuePair> nameValuePairList = params.length > 0 ? params[0]
					: null;
			// This runs on the background thread; only the result code is returned, and the rest
			// is read from response later.
			response = DataRepository.getInstance(context).getCoupons(
					nameValuePairList);
			// Handle service result
			return response.code;
		}

		@Override
		protected void onPostExecute(String string) {
			handleResult(string);
		}

		protected void handleResult(String code) {
			if (code.equals("ok")) {
				// update ui
				if (couponList == null || couponList.listCoupon.size() < 1
						|| MyCouponListActivity.this.refreshing) {
					// The list is replaced on the first load, when it is empty, or during a
					// refresh; otherwise the old items are inserted at index 0 of the new page, so
					// 10 old and 10 new items become 20, with the old ones first.
					couponList = response.couponList;
				} else {
					CouponList newCouponList = response.couponList;
					newCouponList.listCoupon.addAll(0,
							MyCouponListActivity.this.couponList.listCoupon);
					couponList = newCouponList;
				}
				if (couponList.listCoupon != null
						&& couponList.listCoupon.size() >= 1) {
					adapter.setData(couponList);
				} else {
					clearListData();
				}
				adapter.notifyDataSetChanged();
			} else {
				// The code "server.netover" gets its own network message; any other failure looks
				// up the text by response.errcode.
				if (code.equals("server.netover")) {
					CommonUtils.showToast(context,
							getString(R.string.error_netover));
				} else {
					ErrorMessages errorMessages = new ErrorMessages();
					CommonUtils.showToast(context,
							errorMessages.lookup(response.errcode));
				}

			}
			// This is reached on success and on failure, and onCancelled also calls it, so every
			// request reports completion to the base class.
			onLoadFinished();
		}

		@Override
		protected void onCancelled() {
			onLoadFinished();
		}
	}

}
