package net.teldemex.tg.function.deal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.cache.DataCache;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.base.BaseListActivity;
import net.teldemex.tg.service.adapter.DealListAdapter;
import net.teldemex.tg.service.datasource.DealsDataSource;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Favourite deals: a member's from the server (paged), a guest's from DataCache.
 */
public class FavoritesActivity extends BaseListActivity {
	private Context context = this;
	private DealList deals = new DealList();
	private DealListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentLayout(R.layout.deal_list);
		setTitleText(R.string.favorites_title);
		findViewById(R.id.toolbar).setVisibility(View.GONE);
		setPullListView(findViewById(R.id.deal_list));
		super.onCreate(savedInstanceState);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				if (item instanceof Deal) {
					Deal deal = (Deal) item;
					CommonUtils.openDeal(context, deal, deal.id);
				}
			}
		});
		adapter = new DealListAdapter(this, deals);
		bindListAdapter(adapter);
		loadData(true, null);
	}

	@Override
	protected void clearListData() {
		adapter.setDeals(new DealList());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void requestData(List<NameValuePair> params) {
		if (AccountCache.hasAccount(this)) {
			new FavoritesLoadTask().execute(params);
		} else {
			DealList cached = (DealList) DataCache.getInstance(this).get("DataCache.collection");
			showDeals(cached == null ? new DealList() : cached);
			onLoadFinished();
		}
	}

	@Override
	protected void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (deals.perpage != 0 && deals.pagenow < deals.pageall && totalItemCount > deals.perpage
				&& totalItemCount - (firstVisibleItem + visibleItemCount) == 0) {
			List<NameValuePair> query = new ArrayList<NameValuePair>();
			query.add(new BasicNameValuePair("page", "" + (deals.pagenow + 1)));
			loadData(false, query);
		}
	}

	private void showDeals(DealList list) {
		if (refreshing) {
			deals = list;
		} else {
			deals.listDeal.addAll(list.listDeal);
			deals.pageall = list.pageall;
			deals.perpage = list.perpage;
			deals.pagenow = list.pagenow;
		}
		adapter.setDeals(deals);
		adapter.notifyDataSetChanged();
		if (deals.listDeal.isEmpty()) {
			CommonUtils.showToast(context, R.string.favorites_empty, Toast.LENGTH_SHORT);
		}
	}

	class FavoritesLoadTask extends AsyncTask<List<NameValuePair>, Void, DealsDataSource> {
		@Override
		protected DealsDataSource doInBackground(List<NameValuePair>... params) {
			return DataRepository.getInstance(context).fetchFavorites(params.length > 0 ? params[0] : null);
		}

		@Override
		protected void onPostExecute(DealsDataSource result) {
			if (result.code.equals("ok")) {
				showDeals(result.dealList);
			} else if (result.code.equals("server.netover")) {
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				CommonUtils.showToast(context, new ErrorMessages().lookup(result.errcode), Toast.LENGTH_SHORT);
			}
			onLoadFinished();
		}
	}
}
