package net.teldemex.tg;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.www91woju.www.R;

import net.teldemex.tg.function.seller.SellerListActivity;

/**
 * Main screen: a tab host over the top screens (deals, sellers, my account, more).
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabs);
		TabHost tabHost = getTabHost();
		addTab(tabHost, "deals", R.string.tab_deals, DealActivity.class);
		addTab(tabHost, "sellers", R.string.tab_sellers, SellerListActivity.class);
		addTab(tabHost, "my", R.string.tab_my, MyActivity_.class);
		addTab(tabHost, "more", R.string.tab_more, MoreActivity.class);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tag) {
				// the account tab shows fresh counts each time it comes up
				if (getCurrentActivity() instanceof MyActivity) {
					((MyActivity) getCurrentActivity()).refreshAccount();
				}
			}
		});
	}

	private void addTab(TabHost tabHost, String tag, int label, Class<?> screen) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label))
				.setContent(new Intent(this, screen)));
	}

	/** backToDeals comes back here: show the deals tab. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getTabHost().setCurrentTab(0);
	}
}
