/*
 * Drives the deal, topic, category, deal detail, seller, seller detail and favourites screens
 * under Robolectric against the shop server ShopTestSupport points the app at, then checks what
 * their lists show and which screen each tap starts with which extras. setUp gives each test a
 * fresh token, no cached account, city 350100 and an empty favourites cache; tearDown clears the
 * static device fix, undoes one-per-page paging and waits for background tasks so none delivers
 * into the next test. Lists are read through their adapters, deals by name and in order, and a row
 * click is turned into the Intent it started. Loads are asynchronous, so every check on loaded
 * data goes through waitFor.
 */
package net.teldemex.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.www91woju.www.R;

import java.util.function.BooleanSupplier;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.cache.DataCache;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.function.category.AllCategoryActivity;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.function.deal.FavoritesActivity;
import net.teldemex.tg.function.deal.TopicListActivity;
import net.teldemex.tg.function.order.PayBillActivity;
import net.teldemex.tg.function.order.SubmitOrderActivity;
import net.teldemex.tg.function.seller.SellerDetailActivity;
import net.teldemex.tg.function.seller.SellerListActivity;
import net.teldemex.tg.function.seller.SellerListAdapter;
import net.teldemex.tg.service.model.Account;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealList;
import net.teldemex.tg.service.model.Seller;
import net.teldemex.tg.service.task.CategoryLoadTask;
import net.teldemex.tg.service.task.CityLoadTask;
import net.teldemex.tg.service.task.SortKeyLoadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Tests deals, topics, categories, deal detail, sellers, seller detail and favourites, against the stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {
	/**
	 * Prefix shared by every intent extra key; a key is built as EXTRA plus a name, for example
	 * EXTRA + "DEALID".
	 */
	private static final String EXTRA = "net.teldemex.tg.intent.extra.";

	private TeldeMexApplication app;
	private DataRepository repo;

	@Before
	public void setUp() {
		// No @Config override here, so the cast holds only because the runner builds the
		// manifest's application class.
		app = (TeldeMexApplication) RuntimeEnvironment.getApplication();
		// Must come before DataRepository.getInstance so the repository talks to the test server
		// from its first call.
		ShopTestSupport.pointAppAt(app);
		repo = DataRepository.getInstance(app);
		// Session and cached account are cleared before a new token is fetched, so each test
		// starts as a guest that still has a valid token.
		repo.clearSession();
		AccountCache.clearAccount();
		// getTokenDataSource makes a server call; its token is set on the repository for every
		// later request.
		repo.setToken(repo.getTokenDataSource().token);
		// The city all list checks assume; only topicListsItsDealsAndOpensOne switches it, and
		// setUp restores it for the next test.
		app.setMyCityId("350100");
		// Removing the favourites key lets the guest favourite test count exactly one cached entry
		// and lets the favourites test start with none.
		DataCache.getInstance(app).remove("DataCache.collection");
	}

	@After
	public void tearDown() {
		// The device fix is static, so without this the fix set by the sellers test would leak
		// into later tests.
		LocationClient.setDeviceFix(null);
		// Undoes the setPerPage(1) of the sellers test, since the server outlives a single test.
		ShopTestSupport.server().setPerPage(0);
		// Waiting here keeps a load started by this test from landing after the next test's setUp
		// has reset the state.
		ShopTestSupport.awaitBackgroundTasks();
	}

	/**
	 * Returns false on timeout instead of failing, so callers wrap it in assertTrue; the sellers
	 * test's retry loop ignores the result on purpose.
	 */
	private static boolean waitFor(BooleanSupplier cond) {
		return ShopTestSupport.waitFor(cond);
	}

	private static <T extends Activity> T start(Class<T> clazz, Intent intent) {
		// setup() runs the activity through create, start, resume and visible, so background loads
		// it starts in onCreate are already under way on return.
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}

	private <T extends Activity> T start(Class<T> clazz) {
		return start(clazz, new Intent(app, clazz));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static boolean toastShown(String text) {
		// Polled because the toast can come from a background task's callback some time after the
		// click.
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ListView pullList(Activity a) {
		// Deal screens share the deal_list id; the inner ListView's positions count the pull
		// header as row 0.
		return ((PullToRefreshListView) a.findViewById(R.id.deal_list)).getRefreshableView();
	}

	/** The deals a list shows, by name, in order. */
	private static String dealNames(ListView list) {
		// Header and topic rows are not Deal items and are skipped, so an empty or still-loading
		// list gives an empty string.
		ListAdapter adapter = list.getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Deal)
				names.append(names.length() > 0 ? "," : "").append(((Deal) adapter.getItem(i)).name);
		return names.toString();
	}

	/** Clicks the row at position and returns the screen it started. */
	private static Intent click(Activity a, ListView list, int position) {
		// The click passes a null view and id 0; getNextStartedActivity consumes the Intent and is
		// null when the click started nothing.
		list.performItemClick(null, position, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Returns the first matching position, headers counted; the AssertionError names the missing
	 * deal so a failed lookup is readable.
	 */
	private static int dealPosition(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Deal && ((Deal) list.getAdapter().getItem(i)).name.equals(name))
				return i;
		throw new AssertionError(name);
	}

	private Account logIn(String name, String password) {
		// The account is set on both the repository and AccountCache because screens read either
		// one to decide guest or member.
		assertEquals("ok", repo.login(name, password).code);
		Account account = repo.getAccountDataSource().account;
		repo.setAccount(account);
		AccountCache.setAccount(account);
		return account;
	}

	// The deals tab lists the city's deals under the city's topics; a topic, a deal and the categories entry open their screens.
	@Test
	public void dealsTabListsCityDealsUnderTopics() {
		DealActivity deals = start(DealActivity.class);
		ListView list = pullList(deals);
		// The first load is asynchronous; a hotpot deal of the current city marks it as done.
		assertTrue(waitFor(() -> dealNames(list).contains("双人火锅套餐")));
		// The list holds only the chosen city's deals.
		assertFalse(dealNames(list).contains("厦门馅饼礼盒")); // a Xiamen deal
		// 厦门好物 has no deals in 福州, so only 周末特惠 is listed
		assertTrue(waitFor(() -> list.getHeaderViewsCount() == 2 && ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildCount() == 1));
		ViewGroup topics = (ViewGroup) list.getAdapter().getView(1, null, list);
		assertEquals("周末特惠", text(topics.getChildAt(0).findViewById(R.id.text)));

		topics.getChildAt(0).performClick();
		// The topic is opened with its id in DID and its title in EXTRA_TITLE.
		Intent topic = shadowOf(deals).getNextStartedActivity();
		assertEquals(TopicListActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("1", topic.getStringExtra(EXTRA + "DID"));
		assertEquals("周末特惠", topic.getStringExtra(EXTRA + "EXTRA_TITLE"));

		// Position 0 is the pull header; the screen must not treat it as a deal.
		list.performItemClick(null, 0, 0); // the pull header opens nothing
		assertNull(shadowOf(deals).getNextStartedActivity());
		// The position is looked up by name because the topics header shifts the deals down.
		Intent detail = click(deals, list, dealPosition(list, "双人火锅套餐"));
		assertEquals(DealDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra(EXTRA + "DEALID"));

		deals.findViewById(R.id.all_category).performClick();
		assertEquals(AllCategoryActivity.class.getName(), shadowOf(deals).getNextStartedActivity().getComponent().getClassName());
	}

	// A topic without an id says so; with one it lists the topic's deals, refreshes on a pull, a tap opens the deal; only the chosen city's deals.
	@Test
	public void topicListsItsDealsAndOpensOne() {
		// Started without a DID extra, the screen can only toast that the topic is unavailable.
		start(TopicListActivity.class);
		assertTrue(toastShown("专题异常，请稍后查看"));

		Intent intent = new Intent(app, TopicListActivity.class).putExtra(EXTRA + "DID", "1").putExtra(EXTRA + "EXTRA_TITLE", "周末特惠");
		TopicListActivity topic = start(TopicListActivity.class, intent);
		assertEquals("周末特惠", text(topic.findViewById(R.id.base_title_text)));
		// The topic screen hides the toolbar that the deals tab shows.
		assertEquals(View.GONE, topic.findViewById(R.id.toolbar).getVisibility());
		ListView list = pullList(topic);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 4)); // pull header + 3 deals
		String firstLoad = dealNames(list);

		((PullToRefreshListView) topic.findViewById(R.id.deal_list)).setRefreshing();
		assertTrue(waitFor(() -> !((PullToRefreshListView) topic.findViewById(R.id.deal_list)).isRefreshing()));
		// Equal names show the refresh replaced the rows; had it appended them, every name would
		// appear twice.
		assertEquals(firstLoad, dealNames(list));

		// Row 1 is the first deal, right after the pull header.
		Intent detail = click(topic, list, 1);
		assertEquals(((Deal) list.getAdapter().getItem(1)).id, detail.getStringExtra(EXTRA + "DEALID"));

		// The city is read when the list loads, so a new screen is started after the change.
		app.setMyCityId("350200"); // in 厦门 the topic lists its 厦门 deal only
		ListView xiamen = pullList(start(TopicListActivity.class, intent));
		assertTrue(waitFor(() -> "厦门馅饼礼盒".equals(dealNames(xiamen))));
	}

	// All categories waits for the catalog, then shows a row per category; a subcategory and the countdown row open their deals.
	@Test
	public void allCategoriesOpenTheDealsOfACategory() {
		// Started before the catalog has loaded, the screen toasts and builds only the fixed
		// more-deals row.
		AllCategoryActivity early = start(AllCategoryActivity.class);
		assertEquals("获取分类数据中,请稍后！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ViewGroup) early.findViewById(R.id.ll_content)).getChildCount()); // only "more deals"
		// CategoryLoadTask.idle is a static flag, so this waits for the shared catalog load, not
		// for the screen.
		assertTrue(waitFor(() -> CategoryLoadTask.idle && app.getCategories() != null));

		// A second screen is needed because the first one built its rows before the categories
		// arrived.
		AllCategoryActivity all = start(AllCategoryActivity.class);
		ViewGroup rows = (ViewGroup) all.findViewById(R.id.ll_content);
		// 美食, 休闲娱乐, 购物, the countdown entry, then "more deals"; "全部分类" is skipped
		assertEquals(5, rows.getChildCount());
		assertEquals("美食", text(rows.getChildAt(0).findViewById(R.id.category_name)));
		ViewGroup subs = (ViewGroup) rows.getChildAt(0).findViewById(R.id.category_subs);
		View hotpot = ((ViewGroup) subs.getChildAt(0)).getChildAt(1);
		assertEquals("火锅", text(hotpot));
		hotpot.performClick();
		Intent byCategory = shadowOf(all).getNextStartedActivity();
		// The subcategory passes its category id, here "11", to the deal list.
		assertEquals("11", byCategory.getStringExtra(EXTRA + "CATEGORY"));

		// The Intent the category screen started is reused as is, so the deal list sees exactly
		// those extras.
		DealActivity deals = start(DealActivity.class, byCategory);
		assertEquals("火锅", text(deals.findViewById(R.id.base_title_text)));
		ListView list = pullList(deals);
		// Four rows: the two headers plus the two deals of that category.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 4)); // pull header, topics header, 2 hotpot deals
		assertTrue(dealNames(list).contains("双人火锅套餐") && dealNames(list).contains("火锅代金券抽奖"));

		rows.getChildAt(4).performClick();
		// The more-deals row opens the deal list with no category at all.
		assertNull(shadowOf(all).getNextStartedActivity().getStringExtra(EXTRA + "CATEGORY"));

		// The countdown entry sits at row 3, after the three categories.
		View countdown = rows.getChildAt(3).findViewById(R.id.category_name);
		assertEquals("限时抢购", text(countdown));
		countdown.performClick();
		DealActivity timed = start(DealActivity.class, shadowOf(all).getNextStartedActivity());
		assertEquals("限时抢购", text(timed.findViewById(R.id.base_title_text)));
		assertTrue(waitFor(() -> dealNames(pullList(timed)).contains("午市自助餐")));
	}

	// Deal detail shows the deal and its comments; a guest's favourite goes to the cache once; buy opens the order screen.
	@Test
	public void dealDetailShowsDealFavouritesAndBuys() {
		// An unknown deal id: the load fails with a toast and the content stays invisible.
		DealDetailActivity missing = start(DealDetailActivity.class, new Intent(app, DealDetailActivity.class).putExtra(EXTRA + "DEALID", "999"));
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(View.INVISIBLE, missing.findViewById(R.id.detail_content).getVisibility());
		// Buy needs a loaded deal, so this tap must start nothing.
		missing.findViewById(R.id.buy).performClick(); // nothing to buy yet
		assertNull(shadowOf(missing).getNextStartedActivity());

		DealDetailActivity detail = start(DealDetailActivity.class, new Intent(app, DealDetailActivity.class).putExtra(EXTRA + "DEALID", "101"));
		assertTrue(waitFor(() -> detail.findViewById(R.id.detail_content).getVisibility() == View.VISIBLE));
		assertEquals("双人火锅套餐", text(detail.findViewById(R.id.name)));
		assertEquals("￥99.5", text(detail.findViewById(R.id.nowprice)));
		assertEquals("免预约", text(((ViewGroup) detail.findViewById(R.id.tags)).getChildAt(0)));
		assertEquals("老福州火锅", text(detail.findViewById(R.id.seller_name)));
		// Comments load after the deal, so their rows are waited for separately.
		assertTrue(waitFor(() -> ((ViewGroup) detail.findViewById(R.id.comments)).getChildCount() > 0));

		// A guest's favourite is stored in the local cache; the second tap sees it there and only
		// toasts, so the cache keeps one entry.
		detail.findViewById(R.id.favorite).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.favorite).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		DealList cached = (DealList) DataCache.getInstance(app).get("DataCache.collection");
		assertEquals(1, cached.listDeal.size());
		assertEquals("101", cached.listDeal.get(0).id);

		// Buy passes the whole deal as a Serializable extra, not only its id.
		detail.findViewById(R.id.buy).performClick();
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("101", ((Deal) buy.getSerializableExtra(EXTRA + "DEAL")).id);

		// The seller row opens the seller with the deal's seller id "1".
		detail.findViewById(R.id.seller).performClick();
		assertEquals("1", ((Seller) shadowOf(detail).getNextStartedActivity().getSerializableExtra(EXTRA + "EXTRA_SELLER")).id);
	}

	// Sellers of the city; sorting by distance without a fix is refused and asks for one; region, sort and the 3G no-picture setting apply.
	@Test
	public void sellersSortFilterAndHidePicturesOnMobileData() {
		// A connected mobile network is what makes the no-picture setting apply later.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Sort keys and cities are loaded first because the seller screen's popups read them from
		// the application.
		new SortKeyLoadTask(app).execute();
		new CityLoadTask(app).execute();
		// Both idle flags are static, so this waits for the two tasks just started.
		assertTrue(waitFor(() -> SortKeyLoadTask.idle && CityLoadTask.idle && app.getCity() != null));

		// One seller per page so that the list needs a second page and shows a loading footer.
		ShopTestSupport.server().setPerPage(1);
		// not yet shown, so no layout scrolls the list on its own: the footer stays until the test scrolls
		ActivityController<SellerListActivity> shown = Robolectric.buildActivity(SellerListActivity.class).create().start().resume();
		SellerListActivity sellers = shown.get();
		ListView list = (ListView) sellers.findViewById(R.id.sellers);
		SellerListAdapter adapter = (SellerListAdapter) list.getAdapter();
		// Two rows with no seller at 1: one seller, then the footer that marks more to load.
		assertTrue(waitFor(() -> adapter.getCount() == 2 && adapter.getSeller(1) == null)); // page 1 of 2, then the footer
		// The footer text says it is loading.
		assertTrue(text(adapter.getView(1, null, list).findViewById(R.id.more)).startsWith("加载中"));
		// set in More while the sellers tab stays open: the next load applies it
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", true).commit();
		// Scroll arguments are first visible 0, 2 visible, 2 in total: the last row is on screen,
		// which asks for the next page.
		shadowOf(list).getOnScrollListener().onScroll(list, 0, 2, 2);
		// Still two rows but both sellers: the second page replaced the footer, so there is no
		// third page.
		assertTrue(waitFor(() -> adapter.getCount() == 2 && adapter.getSeller(1) != null)); // page 2, no footer
		// Made visible only now, so the rows below are laid out with the setting already applied.
		shown.visible();
		View row = adapter.getView(0, null, list);
		// On mobile data with the no-picture setting on, the seller image is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
		// With no location fix there is no distance to show.
		assertEquals("", text(row.findViewById(R.id.distance)));
		assertEquals("火锅", text(row.findViewById(R.id.cate))); // category and street by name
		assertEquals("东街口", text(row.findViewById(R.id.area)));

		// Sorting opens a popup whose content view is the key list itself.
		sellers.findViewById(R.id.sort).performClick();
		PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView keys = (ListView) sort.getContentView();
		// Row 4 is the nearest-first key, and there is no location fix yet.
		keys.performItemClick(null, 4, 0); // 离我最近, with no location fix yet
		// Without a fix the sort is refused: a toast, the popup closes and the shade goes away.
		assertEquals("正在获取位置信息，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(sort.isShowing());
		assertEquals(View.GONE, sellers.findViewById(R.id.shade).getVisibility());

		// The region popup shows the shade behind it.
		sellers.findViewById(R.id.region).performClick();
		PopupWindow regions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(View.VISIBLE, sellers.findViewById(R.id.shade).getVisibility());
		// group_list holds the regions and child_list the streets of the chosen one.
		ListView regionRows = (ListView) regions.getContentView().findViewById(R.id.group_list);
		regionRows.performItemClick(null, 2, 0); // 台江区
		// getChildAt only returns rows after a layout, so the list is laid out by hand before the
		// highlight is checked.
		regionRows.layout(0, 0, 480, 800);
		assertTrue(regionRows.getChildAt(2).isActivated()); // highlighted, after the list's own layout
		ListView streets = (ListView) regions.getContentView().findViewById(R.id.child_list);
		// More than one street row: the first entry stands for the whole region, then its streets.
		assertTrue(streets.getAdapter().getCount() > 1);
		streets.performItemClick(null, 0, 0); // all of 台江区
		assertEquals("台江区", text(sellers.findViewById(R.id.region)));
		// The region filter reloads to the one seller in that region.
		assertTrue(waitFor(() -> adapter.getCount() == 1 && "星光影城".equals(adapter.getSeller(0).sellername)));

		BDLocation fix = new BDLocation();
		fix.setLocType(BDLocation.TypeGpsLocation);
		fix.setLatitude(26.06);
		fix.setLongitude(119.31);
		// From now on a request for a location gets this GPS fix.
		LocationClient.setDeviceFix(fix); // the device has a fix now: a retry asks for it, the next one sorts by it
		// Two taps: the first asks for the fix and is refused like before, the second finds a
		// latitude and sorts by distance.
		for (int tap = 0; tap < 2; tap++) {
			sellers.findViewById(R.id.sort).performClick();
			((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 4, 0);
			// Gives the location callback time to store the latitude; the result is not asserted.
			waitFor(() -> app.getLatitude() != null);
		}
		assertEquals("离我最近", text(sellers.findViewById(R.id.sort)));
		// With a fix the distance column is filled, shown in metres.
		assertTrue(waitFor(() -> adapter.getCount() == 1 && "0m".equals(text(adapter.getView(0, null, list).findViewById(R.id.distance)))));

		Intent open = click(sellers, list, 0);
		assertEquals(SellerDetailActivity.class.getName(), open.getComponent().getClassName());
		// The row passes the whole seller, here id "2", to the detail screen.
		assertEquals("2", ((Seller) open.getSerializableExtra(EXTRA + "EXTRA_SELLER")).id);
	}

	// Seller detail: no phone yet is told; loaded, it shows deals and comments, calls, pays a bill.
	@Test
	public void sellerDetailLoadsCallsAndPaysBill() {
		// A seller with only an id is enough; the screen loads the rest by that id.
		Seller passed = new Seller();
		passed.id = "99";
		SellerDetailActivity unknown = start(SellerDetailActivity.class,
				new Intent(app, SellerDetailActivity.class).putExtra(EXTRA + "EXTRA_SELLER", passed));
		// Seller 99 does not load, which leaves no phone number to call.
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		unknown.findViewById(R.id.call).performClick();
		assertEquals("商家暂无电话", ShadowToast.getTextOfLatestToast());

		// The same Seller object is reused, now with an id that exists.
		passed.id = "1";
		SellerDetailActivity detail = start(SellerDetailActivity.class,
				new Intent(app, SellerDetailActivity.class).putExtra(EXTRA + "EXTRA_SELLER", passed));
		assertTrue(waitFor(() -> "老福州火锅".equals(text(detail.findViewById(R.id.name)))));
		assertEquals("老福州火锅", text(detail.findViewById(R.id.base_title_text)));
		ViewGroup deals = (ViewGroup) detail.findViewById(R.id.deals);
		// The seller's own deals, one row each.
		assertEquals(3, deals.getChildCount()); // 101, 102, 106
		View hotpot = null;
		// Finds the row by text because row order is not asserted; hotpot stays null if no row
		// matches and the click below then throws.
		for (int i = 0; i < deals.getChildCount(); i++)
			if (text(deals.getChildAt(i).findViewById(R.id.text)).startsWith("双人火锅套餐"))
				hotpot = deals.getChildAt(i);
		assertTrue(((ViewGroup) detail.findViewById(R.id.comments)).getChildCount() > 0);

		detail.findViewById(R.id.call).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0591-88000001", call.getDataString());

		hotpot.performClick();
		assertEquals("101", shadowOf(detail).getNextStartedActivity().getStringExtra(EXTRA + "DEALID"));

		// Pay bill is shown for this seller and opens the bill screen with the same seller.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pay_bill).getVisibility());
		detail.findViewById(R.id.pay_bill).performClick();
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(PayBillActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("1", ((Seller) pay.getSerializableExtra(EXTRA + "EXTRA_SELLER")).id);
	}

	// Favourites: a guest with none is told, a guest sees the cached ones, a member the server's.
	@Test
	public void favouritesFromCacheForGuestAndServerForMember() {
		// A guest with an empty cache is told there are no favourites.
		start(FavoritesActivity.class);
		assertEquals("暂无收藏", ShadowToast.getTextOfLatestToast());

		DealList cached = new DealList();
		Deal deal = new Deal();
		deal.id = "104";
		deal.name = "缓存的团购";
		cached.listDeal.add(deal);
		// A guest's favourites come only from this cache key, so the list shows exactly this one
		// deal.
		DataCache.getInstance(app).put("DataCache.collection", cached);
		FavoritesActivity guest = start(FavoritesActivity.class);
		assertEquals("缓存的团购", dealNames(pullList(guest)));

		// A new member, so the server holds no favourites for them yet.
		ShopTestSupport.server().addUser("fan", "13900000077", "123456");
		logIn("fan", "123456");
		DealDetailActivity detail = start(DealDetailActivity.class, new Intent(app, DealDetailActivity.class).putExtra(EXTRA + "DEALID", "105"));
		assertTrue(waitFor(() -> detail.findViewById(R.id.detail_content).getVisibility() == View.VISIBLE));
		// The button label shows deal 105 is not yet a favourite for this member.
		assertEquals("收藏", text(detail.findViewById(R.id.favorite)));
		detail.findViewById(R.id.favorite).performClick();
		// For a member the favourite goes to the server, not to the cache.
		assertTrue(toastShown("收藏成功"));

		FavoritesActivity member = start(FavoritesActivity.class);
		ListView list = pullList(member);
		assertTrue(waitFor(() -> !dealNames(list).isEmpty()));
		// Row 1, after the pull header, is the favourite just added on the server.
		assertEquals("105", ((Deal) list.getAdapter().getItem(1)).id);
		assertEquals("105", click(member, list, 1).getStringExtra(EXTRA + "DEALID"));
	}
}
