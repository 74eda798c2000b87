package net.teldemex.tg.function.deal;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.base.BaseListActivity;
import net.teldemex.tg.service.adapter.DealListAdapter;
import net.teldemex.tg.service.datasource.DealsDataSource;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A pull list of deals, one page more at the end of the list; a deal opens its detail. Used by the
 * deals tab and the favourites.
 */
public abstract class DealListActivity extends BaseListActivity {
	protected DealList deals = new DealList();
	private DealListAdapter adapter;

	/** Fetches a page off the main thread (params: null or the page). */
	protected abstract DealsDataSource fetchDeals(List<NameValuePair> params);

	/** Call after super.onCreate, once any list headers are added. */
	protected void bindDeals() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// headers and footers give null here
				Object item = parent.getAdapter().getItem(position);
				if (item instanceof Deal) {
					Deal deal = (Deal) item;
					CommonUtils.openDeal(DealListActivity.this, deal, deal.id);
				}
			}
		});
		adapter = new DealListAdapter(this, deals);
		bindListAdapter(adapter);
	}

	@Override
	protected void requestData(List<NameValuePair> params) {
		new DealsLoadTask().execute(params);
	}

	@Override
	protected void clearListData() {
		adapter.setDeals(new DealList());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// at the last row, while pages remain
		if (deals.perpage != 0 && deals.pagenow < deals.pageall && totalItemCount > deals.perpage
				&& totalItemCount - (firstVisibleItem + visibleItemCount) == 0) {
			List<NameValuePair> query = new ArrayList<NameValuePair>();
			query.add(new BasicNameValuePair("page", "" + (deals.pagenow + 1)));
			loadData(false, query);
		}
	}

	/** A refresh replaces the list, a next page is appended. */
	protected void showDeals(DealList list) {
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
	}

	class DealsLoadTask extends AsyncTask<List<NameValuePair>, Void, DealsDataSource> {
		@Override
		protected DealsDataSource doInBackground(List<NameValuePair>... params) {
			return fetchDeals(params[0]);
		}

		@Override
		protected void onPostExecute(DealsDataSource result) {
			if (result.code.equals("ok")) {
				showDeals(result.dealList);
			} else {
				CommonUtils.showError(DealListActivity.this, result);
			}
			onLoadFinished();
		}
	}
}
