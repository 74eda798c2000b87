/*
 * Lists sellers page by page into one shared Sellers object that the adapter reads. loadSellers
 * builds the query from the current city, region, street, sort and optional location and starts a
 * SellerLoadTask; the loading flag allows one request at a time. Scrolling to the end asks for the
 * next page while pagenow is below pageall. Choosing a sort or region calls reload, which puts a
 * new Sellers in place and starts again from page 1.
 */
package net.teldemex.tg.function.seller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.config.AppConfig;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.service.datasource.SellersDataSource;
import net.teldemex.tg.service.model.Seller;
import net.teldemex.tg.service.model.Sellers;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The sellers tab: sellers of the city, sorted by the chosen key and filtered by region and
 * street, one page more each time the end of the list is reached.
 */
public class SellerListActivity extends BaseActivity implements SortPopup.SortCallback,
		RegionFilterPopup.FilterCallback {
	private Context context = this;
	private TeldeMexApplication application;
	/**
	 * Replaced by reload; each task keeps the reference it started with to tell whether its reply
	 * still belongs here.
	 */
	private Sellers sellers = new Sellers();
	private SellerListAdapter adapter;
	private SortPopup sortPopup;
	private RegionFilterPopup regionPopup;
	private Button sortButton;
	private Button regionButton;
	private View filterBar;
	private View shade;
	private String sortKey;
	/**
	 * Region and street are always sent; both stay "0" until a region is chosen.
	 */
	private String regionId = "0";
	private String streetId = "0";
	/**
	 * Set from the chosen sort; when true the query carries the device position.
	 */
	private boolean byLocation;
	/**
	 * Guards against the scroll listener firing many times while one page is still loading.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.seller_list);
		setTitleText(R.string.sellers_title);
		application = (TeldeMexApplication) getApplication();
		application.requestLocation(); // for the 离我最近 sort

		filterBar = findViewById(R.id.filter_bar);
		shade = findViewById(R.id.shade);
		regionButton = (Button) findViewById(R.id.region);
		sortButton = (Button) findViewById(R.id.sort);
		regionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built only after the city check passes, once, and then reused for
				// each toggle.
				if (application.checkCity(context)) {
					if (regionPopup == null) {
						regionPopup = new RegionFilterPopup(SellerListActivity.this);
						regionPopup.setCallback(SellerListActivity.this);
					}
					regionPopup.toggle(filterBar);
				}
			}
		});
		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (application.checkSortKeys(context)) {
					if (sortPopup == null) {
						sortPopup = new SortPopup(SellerListActivity.this);
						sortPopup.setCallback(SellerListActivity.this);
					}
					sortPopup.toggle(filterBar);
				}
			}
		});

		ListView listView = (ListView) findViewById(R.id.sellers);
		adapter = new SellerListAdapter(this, sellers);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Seller seller = adapter.getSeller(position);
				// A position without a seller gives null, and the click is ignored.
				if (seller != null) {
					Intent intent = new Intent(context, SellerDetailActivity.class);
					intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", seller);
					startActivity(intent);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// the footer row is in sight and pages remain
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& sellers.pagenow < sellers.pageall) {
					// With pagenow 2 and pageall 5 this asks for page 3; the loading guard drops
					// repeats while it is pending.
					loadSellers(sellers.pagenow + 1);
				}
			}
		});
		loadSellers(1);
	}

	private void loadSellers(int page) {
		// A call while a request is pending does nothing, so one page is never appended twice.
		if (loading) {
			return;
		}
		loading = true;
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		query.add(new BasicNameValuePair("page", "" + page));
		query.add(new BasicNameValuePair("city", AppConfig.getInstance(context).getCityCode()));
		query.add(new BasicNameValuePair("region", regionId));
		query.add(new BasicNameValuePair("street", streetId));
		if (sortKey != null) {
			query.add(new BasicNameValuePair("sort", sortKey));
		}
		if (byLocation) {
			// Latitude and longitude are joined by a comma into one value.
			query.add(new BasicNameValuePair("location", application.getLatitude() + "," + application.getLongitude()));
		}
		new SellerLoadTask(page).execute(query);
	}

	private void reload() {
		// Cleared so the new page-1 request is not blocked by one still in flight, whose reply the
		// target check then drops.
		loading = false;
		sellers = new Sellers();
		// The adapter moves to the empty list at once, so old rows vanish before the reply
		// arrives.
		adapter.setSellers(sellers);
		adapter.notifyDataSetChanged();
		loadSellers(1);
	}

	@Override
	public void onSortChosen(String selectName, String sortStr, boolean isLocation) {
		sortButton.setText(selectName);
		sortKey = sortStr;
		byLocation = isLocation;
		// The adapter shows distances only under a location sort.
		adapter.showDistance = isLocation;
		reload();
	}

	@Override
	public void onRegionChosen(String selectName, String streetId, String regionId) {
		regionButton.setText(selectName);
		this.regionId = regionId;
		this.streetId = streetId;
		reload();
	}

	@Override
	public void setIndicatorVisibility(int visibility) {
		shade.setVisibility(visibility);
	}

	class SellerLoadTask extends AsyncTask<List<NameValuePair>, Void, SellersDataSource> {
		private final int page;
		/**
		 * Captured when the task is built, so it is the list that was current when the request
		 * started.
		 */
		private final Sellers target = sellers;

		SellerLoadTask(int page) {
			this.page = page;
		}

		@Override
		protected SellersDataSource doInBackground(List<NameValuePair>... params) {
			return DataRepository.getInstance(context).fetchSellers(params[0]);
		}

		@Override
		protected void onPostExecute(SellersDataSource result) {
			// a reply for a list replaced meanwhile (new sort or region) is dropped
			if (target != sellers) {
				return;
			}
			// Only a reply for the current list frees the loading flag; a dropped reply leaves it
			// as reload set it.
			loading = false;
			if (result.code.equals("ok")) {
				if (page == 1) {
					// Page 1 replaces the rows, while later pages append.
					sellers.listSeller.clear();
				}
				sellers.listSeller.addAll(result.sellers.listSeller);
				// The paging fields come from each reply, so pageall can change between pages.
				sellers.pagenow = result.sellers.pagenow;
				sellers.pageall = result.sellers.pageall;
				sellers.perpage = result.sellers.perpage;
				sellers.total = result.sellers.total;
				if (sellers.listSeller.isEmpty()) {
					CommonUtils.showToast(context, R.string.sellers_empty, Toast.LENGTH_SHORT);
				}
			} else {
				// no more paging after a failed page
				sellers.pageall = sellers.pagenow;
				CommonUtils.showError(context, result);
			}
			// The no-picture setting is read again on each reply, so a change applies from the
			// next page on.
			adapter.setNoPicMode(PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", false));
			adapter.notifyDataSetChanged();
		}
	}
}
