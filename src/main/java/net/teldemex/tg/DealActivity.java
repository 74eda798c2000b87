package net.teldemex.tg;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.base.BaseListActivity;
import net.teldemex.tg.function.category.AllCategoryActivity;
import net.teldemex.tg.function.deal.TopicListActivity;
import net.teldemex.tg.service.adapter.DealListAdapter;
import net.teldemex.tg.service.datasource.DealsDataSource;
import net.teldemex.tg.service.datasource.SpecialsDataSource;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealList;
import net.teldemex.tg.service.model.Special;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The deals tab: the topics on top, then the deals of the stored city, paged. Started with the
 * extra CATEGORY (and EXTRA_TITLE) it lists the deals of that category instead, without topics.
 */
public class DealActivity extends BaseListActivity {
	private Context context = this;
	private String categoryId;
	private DealList deals = new DealList();
	private DealListAdapter adapter;
	private LinearLayout specialsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentLayout(R.layout.deal_list);
		String title = getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE");
		setTitleText(title == null ? getString(R.string.deals_title) : title);
		categoryId = getIntent().getStringExtra("net.teldemex.tg.intent.extra.CATEGORY");
		findViewById(R.id.all_category).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, AllCategoryActivity.class));
			}
		});
		setPullListView(findViewById(R.id.deal_list));
		super.onCreate(savedInstanceState);

		specialsView = new LinearLayout(this);
		specialsView.setOrientation(LinearLayout.VERTICAL);
		listView.addHeaderView(specialsView, null, false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// headers and footers give null here
				Object item = parent.getAdapter().getItem(position);
				if (item instanceof Deal) {
					Deal deal = (Deal) item;
					CommonUtils.openDeal(context, deal, deal.id);
				}
			}
		});
		adapter = new DealListAdapter(this, deals);
		bindListAdapter(adapter);

		if (categoryId == null) {
			new SpecialsLoadTask().execute();
		}
		loadData(true, null);
	}

	@Override
	protected void clearListData() {
		adapter.setDeals(new DealList());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void requestData(List<NameValuePair> params) {
		new DealLoadTask().execute(params);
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

	private void showSpecials(ArrayList<Special> specials) {
		specialsView.removeAllViews();
		for (final Special special : specials) {
			View row = getLayoutInflater().inflate(R.layout.listitem_filter, specialsView, false);
			((TextView) row.findViewById(R.id.text)).setText(special.name);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, TopicListActivity.class);
					intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", special.name);
					intent.putExtra("net.teldemex.tg.intent.extra.DID", special.id);
					startActivity(intent);
				}
			});
			specialsView.addView(row);
		}
	}

	class DealLoadTask extends AsyncTask<List<NameValuePair>, Void, String> {
		private DealsDataSource result;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> query = new ArrayList<NameValuePair>();
			if (params.length > 0 && params[0] != null) {
				query.addAll(params[0]);
			}
			DataRepository api = DataRepository.getInstance(context);
			if (categoryId != null) {
				query.add(new BasicNameValuePair("category", categoryId));
				result = api.getDealsByCategory(query);
			} else {
				result = api.getDeals(query);
			}
			return result.code;
		}

		@Override
		protected void onPostExecute(String code) {
			if (code.equals("ok")) {
				if (refreshing) {
					deals = result.dealList;
				} else {
					deals.listDeal.addAll(result.dealList.listDeal);
					deals.pageall = result.dealList.pageall;
					deals.perpage = result.dealList.perpage;
					deals.pagenow = result.dealList.pagenow;
				}
				adapter.setDeals(deals);
				adapter.notifyDataSetChanged();
			} else if (code.equals("server.netover")) {
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				CommonUtils.showToast(context, new ErrorMessages().lookup(result.errcode), Toast.LENGTH_SHORT);
			}
			onLoadFinished();
		}
	}

	class SpecialsLoadTask extends AsyncTask<Void, Void, String> {
		private SpecialsDataSource result;

		@Override
		protected String doInBackground(Void... params) {
			result = net.teldemex.tg.common.api.DataRepository.getInstance(context).fetchSpecials();
			return result.code;
		}

		@Override
		protected void onPostExecute(String code) {
			if (code.equals("ok")) {
				showSpecials(result.listSpecial);
			}
		}
	}
}
