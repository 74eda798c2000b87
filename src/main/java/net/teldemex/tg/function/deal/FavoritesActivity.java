/*
 * Lists favourite deals using DealListActivity's paging. requestData picks the source: with an
 * account, the paged server fetch through fetchFavorites; without one, the guest list in
 * DataCache, shown at once. Both paths end in showDeals, which here also shows a toast when the
 * merged list is empty.
 */
package net.teldemex.tg.function.deal;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.List;

import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.cache.DataCache;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.DealsDataSource;
import net.teldemex.tg.service.model.DealList;

import org.apache.http.NameValuePair;

/**
 * Favourite deals: a member's from the server (paged), a guest's from DataCache.
 */
public class FavoritesActivity extends DealListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and pull list are set up before super.onCreate, and bindDeals runs after it,
		// as DealListActivity requires.
		setContentLayout(R.layout.deal_list);
		setTitleText(R.string.favorites_title);
		findViewById(R.id.toolbar).setVisibility(View.GONE);
		setPullListView(findViewById(R.id.deal_list));
		super.onCreate(savedInstanceState);
		bindDeals();
		loadData(true, null);
	}

	@Override
	protected void requestData(List<NameValuePair> params) {
		if (AccountCache.hasAccount(this)) {
			super.requestData(params);
		} else {
			DealList cached = (DealList) DataCache.getInstance(this).get("DataCache.collection");
			showDeals(cached == null ? new DealList() : cached);
			// The cached path must still call onLoadFinished, as the server path does from its
			// task, so the load is ended.
			onLoadFinished();
		}
	}

	@Override
	protected DealsDataSource fetchDeals(List<NameValuePair> params) {
		return DataRepository.getInstance(this).fetchFavorites(params);
	}

	@Override
	protected void showDeals(DealList list) {
		super.showDeals(list);
		// Checks the merged list, so an empty further page shows no toast while earlier deals
		// remain.
		if (deals.listDeal.isEmpty()) {
			CommonUtils.showToast(this, R.string.favorites_empty, Toast.LENGTH_SHORT);
		}
	}
}
