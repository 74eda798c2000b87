/*
 * Builds the deals list on top of DealListActivity. It inflates the layout and hands the list view
 * over before the parent's onCreate runs, then adds a non-selectable header for the topic rows.
 * fetchDeals is the hook the parent's paging calls, and it picks either the category query or the
 * city query. The topics come from a separate task, which fills the header only on an "ok" answer.
 */
package net.teldemex.tg;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.function.category.AllCategoryActivity;
import net.teldemex.tg.function.deal.DealListActivity;
import net.teldemex.tg.function.deal.TopicListActivity;
import net.teldemex.tg.service.datasource.DealsDataSource;
import net.teldemex.tg.service.datasource.SpecialsDataSource;
import net.teldemex.tg.service.model.Special;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The deals tab: the topics on top, then the deals of the stored city, paged. Started with the
 * extra CATEGORY (and EXTRA_TITLE) it lists the deals of that category instead, without topics.
 */
public class DealActivity extends DealListActivity {
	private Context context = this;
	private String categoryId;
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
		// The layout and the list view are set before super.onCreate, and listView is used only
		// after that call returns.
		setPullListView(findViewById(R.id.deal_list));
		super.onCreate(savedInstanceState);

		specialsView = new LinearLayout(this);
		specialsView.setOrientation(LinearLayout.VERTICAL);
		// Passing isSelectable as false keeps the topic header out of item taps and selection.
		listView.addHeaderView(specialsView, null, false);
		bindDeals();

		if (categoryId == null) {
			new SpecialsLoadTask().execute();
		}
		loadData(true, null);
	}

	@Override
	protected DealsDataSource fetchDeals(List<NameValuePair> params) {
		// Copies into a new list so the caller's params stay untouched and a null list is allowed.
		// For example, [page=2] with category "7" becomes [page=2, category=7], which goes to
		// getDealsByCategory.
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		if (params != null) {
			query.addAll(params);
		}
		DataRepository api = DataRepository.getInstance(context);
		if (categoryId != null) {
			query.add(new BasicNameValuePair("category", categoryId));
			return api.getDealsByCategory(query);
		}
		return api.getDeals(query);
	}

	private void showSpecials(ArrayList<Special> specials) {
		// Clearing first lets a repeat call replace the rows rather than append to them.
		specialsView.removeAllViews();
		for (final Special special : specials) {
			View row = getLayoutInflater().inflate(R.layout.listitem_filter, specialsView, false);
			((TextView) row.findViewById(R.id.text)).setText(special.name);
			// Each row captures its own special, whose name and id are passed to
			// TopicListActivity.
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

	class SpecialsLoadTask extends AsyncTask<Void, Void, SpecialsDataSource> {
		@Override
		protected SpecialsDataSource doInBackground(Void... params) {
			// This is the common.api DataRepository, not the api one imported above for the deals.
			return net.teldemex.tg.common.api.DataRepository.getInstance(context).fetchSpecials();
		}

		@Override
		protected void onPostExecute(SpecialsDataSource result) {
			// Any other code leaves the header empty and shows no message.
			if (result.code.equals("ok")) {
				showSpecials(result.listSpecial);
			}
		}
	}
}
