/*
 * Shows the user's cart. onCreate binds the list to an adapter over the cartList field, then
 * starts LoadCartTask for page 1. The task fetches the cart through DataRepository off the main
 * thread. On code "ok" it replaces cartList and calls showCart, which refreshes the list, toggles
 * the empty view and sums the total; otherwise it reports the error. The adapter reads whatever
 * cartList currently points to on each call, so replacing the field is enough for the new data to
 * appear.
 */
package net.teldemex.tg.function.cart;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.CartListDataSouce;
import net.teldemex.tg.service.model.Cart;
import net.teldemex.tg.service.model.CartList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 购物车: the deals in the user's cart with their quantities and the total.
 */
public class CartListActivity extends BaseActivity {

	private Context context = this;
	/**
	 * Starts empty so the adapter has a list to count before the first load ends.
	 */
	private CartList cartList = new CartList();
	private CartAdapter adapter = new CartAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.cart_list);
		setTitleText("购物车");
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		showLoading("正在加载购物车...");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only the first page is requested; no further pages are loaded here.
		params.add(new BasicNameValuePair("page", "1"));
		new LoadCartTask().execute(params);
	}

	private void showCart() {
		adapter.notifyDataSetChanged();
		double total = 0;
		for (Cart cart : cartList.listCart) {
			// The total is the sum of now-price times quantity: 2 items at 12.5 plus 1 at 30 give
			// 55.0, which is made a string before formatNumber.
			total += cart.nowprice * cart.num;
		}
		findViewById(R.id.empty).setVisibility(cartList.listCart.isEmpty() ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.total)).setText("合计: ￥" + CommonUtils.formatNumber("" + total));
	}

	class CartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cartList.listCart.size();
		}

		@Override
		public Object getItem(int position) {
			return cartList.listCart.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listitem_cart, parent, false);
			}
			Cart cart = cartList.listCart.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(cart.flag);
			((TextView) convertView.findViewById(R.id.price)).setText("￥" + CommonUtils.formatNumber("" + cart.nowprice)
					+ " x " + cart.num);
			return convertView;
		}
	}

	class LoadCartTask extends AsyncTask<List<NameValuePair>, Void, String> {

		private CartListDataSouce dataSource;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			// Runs off the main thread; the data source is kept in a field so onPostExecute can
			// read its list or its error.
			dataSource = DataRepository.getInstance(context).fetchCart(params[0]);
			return dataSource.code;
		}

		@Override
		protected void onPostExecute(String code) {
			hideLoading();
			// Any code other than "ok" goes to the shared error display along with the whole data
			// source.
			if (code.equals("ok")) {
				cartList = dataSource.cartlList;
				showCart();
			} else {
				CommonUtils.showError(context, dataSource);
			}
		}
	}
}
