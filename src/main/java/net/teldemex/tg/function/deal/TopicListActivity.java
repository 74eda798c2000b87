/*
 * Shows a paged list of deals for one topic, whose id and title come from the launching intent.
 * onCreate sets up the pull list view, binds a DealListAdapter over the shared deals object and
 * starts a first load. requestData, an override, builds the query with the topic id and runs a
 * DealLoadTask. onListScroll asks for the next page once the last row is fully in view. The task
 * fetches off the UI thread, then appends to or replaces deals and refreshes the adapter.
 */
package net.teldemex.tg.function.deal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.base.BaseListActivity;
import net.teldemex.tg.service.adapter.DealListAdapter;
import net.teldemex.tg.service.datasource.SpecialDataSource;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TopicListActivity extends BaseListActivity {
	private Context context = this;
	private String topicId;
	/**
	 * Shared paging state: onListScroll reads it to pick the next page, and
	 * DealLoadTask.handleResult writes it.
	 */
	private DealList deals = new DealList();
	private DealListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentLayout(R.layout.deal_list);
		String title = getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE");
		setTitleText(title == null ? "专题" : title);
		topicId = getIntent().getStringExtra("net.teldemex.tg.intent.extra.DID");

		View toolbar = findViewById(R.id.toolbar);
		toolbar.setVisibility(View.GONE);
		View pullListView = findViewById(R.id.deal_list);

		this.setPullListView(pullListView);

		super.onCreate(savedInstanceState);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position <= deals.listDeal.size()) {
					// Positions are shifted by one against deals, so position 1 opens listDeal
					// index 0.
					Deal deal = deals.listDeal.get(position - 1);
					CommonUtils.openDeal(context, deal, deal.id);
				}
			}
		});
		
		adapter = new DealListAdapter(context, deals);
		this.bindListAdapter(adapter);
		loadData(true, null);
		
	}

	@Override
	protected void clearListData() {
		adapter.setDeals(new DealList());
	}

	@Override
	protected void requestData(List<NameValuePair> params) {
		// Without a topic id no request is made and only a toast is shown.
		if (topicId != null) {
			List<NameValuePair> query = new ArrayList<NameValuePair>();
			// The topic id goes first, and caller params such as page follow it.
			query.add(new BasicNameValuePair("id", topicId));
			if (params != null) {
				query.addAll(params);
			}
			
			new DealLoadTask().execute(query);
		} else {
			CommonUtils.showToast(context, "专题异常，请稍后查看");
		}
	}

	@Override
	protected void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with perpage 10, pagenow 1 and pageall 3, if totalItemCount is 11,
		// firstVisibleItem is 5 and visibleItemCount is 6, then 11-(5+6)=0 and page 2 is
		// requested. A perpage of zero blocks paging.
		if (deals != null && deals.perpage != 0 && deals.pagenow < deals.pageall && totalItemCount > deals.perpage
				&& (totalItemCount - (firstVisibleItem + visibleItemCount)) == 0) {

			List<NameValuePair> query = new ArrayList<NameValuePair>();
			query.add(new BasicNameValuePair("page", "" + (deals.pagenow + 1)));
			loadData(false, query);
		}
	}
	
	class DealLoadTask extends AsyncTask<List<NameValuePair>, Void, String> {
		/**
		 * Written by fetchDeals on the background thread and read by handleResult on the UI
		 * thread, since the task passes on only the response code.
		 */
		private SpecialDataSource result;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return fetchDeals(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		protected String fetchDeals(List<NameValuePair>... params) {
			List<NameValuePair> query = null;
			// With no params the query stays null.
			if (params.length > 0) {
				query = params[0];
			}
			DataRepository api = DataRepository.getInstance(context);
			result = api.fetchSpecial(query);

			return result.code;
		}

		protected void handleResult(String code) {
			// "ok" applies the data, "server.netover" shows a network error, and any other code
			// shows the message looked up for errcode.
			if (code.equals("ok")) {
				if (result.special != null) {
					// Append when paging, replace when refreshing
					if (deals != null && deals.listDeal.size() >= 1 && !TopicListActivity.this.refreshing) {
						deals.listDeal.addAll(result.special.product);
					} else {
						deals.listDeal = result.special.product;
					}
					// The page counters come from the response whether rows were appended or
					// replaced, so the next scroll uses the new pagenow.
					deals.pageall = result.special.pageall;
					deals.paged = result.special.paged;
					deals.perpage = result.special.perpage;
					deals.pagenow = result.special.pagenow;
					deals.paged = result.special.paged;
					adapter.setDeals(deals);
				} else {
					// An "ok" response with no special clears the list.
					adapter.setDeals(new DealList());
				}
				adapter.notifyDataSetChanged();
			} else if (code.equals("server.netover")) {
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages msg = new ErrorMessages();
				CommonUtils.showToast(context, msg.lookup(result.errcode), Toast.LENGTH_SHORT);
			}

			// Runs for every code, and onCancelled also calls it, so the loading state ends either
			// way.
			onLoadFinished();
		}

		@Override
		protected void onCancelled() {
			onLoadFinished();
		}
	}
}
