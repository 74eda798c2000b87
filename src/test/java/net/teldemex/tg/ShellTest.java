/*
 * Robolectric tests that drive the app's splash, location handling, lazy catalog, city choice,
 * main tab host, settings screen, web page screen and text formatting against the in-process shop
 * server. setUp points the shared application's API address at the server that ShopTestSupport
 * starts once per JVM. tearDown clears the location fix and waits until no AsyncTask is left
 * running, so no late answer reaches the next test. Every step that needs a network answer polls
 * through ShopTestSupport.waitFor, which idles the main looper between checks and gives up after
 * about 20 s. The static idle flags of the load tasks are what these waits watch.
 */
package net.teldemex.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.www91woju.www.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.citylist.CityListActivity;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.seller.SellerListActivity;
import net.teldemex.tg.service.citylist.CityLetterListener;
import net.teldemex.tg.service.task.CategoryLoadTask;
import net.teldemex.tg.service.task.SortKeyLoadTask;
import net.teldemex.tg.service.task.TokenTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Tests start, application, city choice, main tabs, settings and web pages, against the stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	private TeldeMexApplication app;

	@Before
	public void setUp() {
		// The cast holds only while the manifest names TeldeMexApplication; every test reads and
		// changes this one application object.
		app = (TeldeMexApplication) RuntimeEnvironment.getApplication();
		// This has to run before any screen or task starts, so that each of their requests goes to
		// the local server.
		ShopTestSupport.pointAppAt(app);
	}

	@After
	public void tearDown() {
		// Resets the static fix so that a fix set in one test cannot carry into the next.
		LocationClient.setDeviceFix(null);
		// If tasks are still running after the wait, this throws an AssertionError and fails the
		// test that started them.
		ShopTestSupport.awaitBackgroundTasks();
	}

	private void fetchToken() {
		new TokenTask(app).execute();
		// Both conditions must hold; if they don't within about 20 s, waitFor returns false and
		// the assert fails.
		assertTrue(ShopTestSupport.waitFor(() -> TokenTask.idle && app.getUserToken() != null));
	}

	private void storeCity(String id, String name) {
		// commit() writes synchronously, so the city is stored before a splash built right after
		// this reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("myCityId", id).putString("myCityName", name).commit();
	}

	/** The splash routes after its fade and wait; returns the screen it opened. */
	private Intent routeSplash(StartActivity start) {
		// Advances the looper clock by 4 s, so the splash's delayed fade and wait finish and it
		// routes within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(start.isFinishing());
		// Robolectric takes this intent off the started-activity queue, so a second call would see
		// the next one.
		return shadowOf(start).getNextStartedActivity();
	}

	// A location fix is stored and broadcast, a failed one only broadcast; the lazy catalog toasts, then loads.
	@Test
	public void appStoresLocationAndLoadsCatalogLazily() {
		// Actions are kept in arrival order, so the assert below checks both which broadcasts came
		// and their order.
		final List<String> actions = new ArrayList<String>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				actions.add(intent.getAction());
			}
		};
		IntentFilter filter = new IntentFilter("tg_location_ok");
		filter.addAction("tg_location_fail");
		app.registerReceiver(receiver, filter);
		// Delivers any broadcast already queued, and the clear drops it, so only the two requests
		// below are counted.
		shadowOf(Looper.getMainLooper()).idle();
		actions.clear();
		// A GPS-type fix for 福州市 at 26.08, 119.30 that the next requestLocation receives.
		BDLocation fix = new BDLocation();
		fix.setLocType(BDLocation.TypeGpsLocation);
		fix.setCity("福州市");
		fix.setLatitude(26.08);
		fix.setLongitude(119.30);
		LocationClient.setDeviceFix(fix);
		assertEquals(0, app.requestLocation());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("福州市", app.getCityName());
		assertEquals(26.08, app.getLatitude(), 1e-9);
		// With no fix, the request fails. Only a fail broadcast is added, and the city from the
		// earlier fix stays stored.
		LocationClient.setDeviceFix(null);
		app.requestLocation();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[tg_location_ok, tg_location_fail]", actions.toString());
		assertEquals("福州市", app.getCityName());

		// The catalog request needs a token, so one is fetched first.
		fetchToken();
		// While categories are missing, the check returns false, shows the toast and starts the
		// load. After the task goes idle, the same check returns true.
		assertFalse(app.checkCategories(app));
		assertEquals("获取分类数据中,请稍后！", ShadowToast.getTextOfLatestToast());
		assertTrue(ShopTestSupport.waitFor(() -> CategoryLoadTask.idle));
		assertTrue(app.checkCategories(app));
		// The loaded list ends with the entry whose id is countdown.
		assertEquals("countdown", app.getCategories().get(app.getCategories().size() - 1).id);
	}

	// Without a token the splash fetches one, loads catalog, sort keys and company, and opens the main screen for a stored city.
	@Test
	public void splashFetchesTokenLoadsDataAndOpensMainForStoredCity() {
		storeCity("350100", "福州");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// No token is stored at start, so the splash fetches one before anything else.
		assertTrue(ShopTestSupport.waitFor(() -> app.getUserToken() != null));
		// the token's arrival started the loads (their flags are down until they end)
		assertTrue(ShopTestSupport.waitFor(() -> CategoryLoadTask.idle && SortKeyLoadTask.idle));
		assertNotNull(app.getCategories());
		assertNotNull(app.getSortKeys());
		assertTrue(ShopTestSupport.waitFor(() -> app.getCompany() != null));
		assertEquals(MainActivity.class.getName(), routeSplash(start).getComponent().getClassName());
		// The city object is resolved from the stored id only after routing, so the test waits for
		// it.
		assertTrue(ShopTestSupport.waitFor(() -> app.getCity() != null));
		assertEquals("350100", app.getCity().cityid);
	}

	@Test
	public void splashWithoutCityOpensCityChoice() {
		// Robolectric gives each test fresh preferences, so no city is stored here and the splash
		// routes to the city list.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(CityListActivity.class.getName(), routeSplash(start).getComponent().getClassName());
	}

	@Test
	public void backSkipsTheSplashWait() {
		storeCity("350100", "福州");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Back is consumed (true) and routes at once, without the 4 s of looper time that
		// routeSplash advances.
		assertTrue(start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(start.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	// The city list loads from the server, its letter index moves the list, a choice is stored and opens the main screen.
	@Test
	public void cityChoiceStoresCityAndOpensMain() {
		CityListActivity activity = Robolectric.buildActivity(CityListActivity.class).setup().get();
		ListView list = activity.getCityListView();
		// The test expects the server's city list to hold exactly two rows. The loading view is
		// hidden once they arrive.
		assertTrue(ShopTestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
		assertEquals(View.INVISIBLE, activity.getLoadingView().getVisibility());

		CityLetterListener letters = new CityLetterListener(activity);
		// The overlay shows the letter in upper case, and section 'x' maps to position 1, the row
		// that is clicked below.
		letters.showLetter('x');
		assertEquals("X", activity.getOverlayView().getText().toString());
		assertEquals(1, activity.getCityAdapter().getPositionForSection('x'));
		letters.hideOverlay();
		// 600 ms of looper time lets the delayed hide run, which sets the overlay to GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.GONE, activity.getOverlayView().getVisibility());

		// Row 1 is the city with id 350200 and name 厦门, so the stored preference and the app's
		// city name must match it.
		shadowOf(list).performItemClick(1);
		assertEquals("350200", PreferenceManager.getDefaultSharedPreferences(app).getString("myCityId", null));
		assertEquals("厦门", app.getMyCityName());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	// The main screen hosts deals, sellers, my account and more as tabs; backToDeals shows the deals tab again.
	// (This host records a tab's screen instead of running it inside the tab.)
	@Test
	public void mainHostsTheFourTopScreens() {
		// The controller is kept so that the back-to-deals intent can later be delivered to this
		// same activity.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		TabHost tabs = main.getTabHost();
		ShadowTabHost shadow = shadowOf(tabs);
		assertEquals(DealActivity.class.getName(), screenOf(shadow.getCurrentTabSpec()));
		assertEquals(SellerListActivity.class.getName(), screenOf(shadow.getSpecByTag("sellers")));
		assertEquals(MyActivity_.class.getName(), screenOf(shadow.getSpecByTag("my")));
		assertEquals(MoreActivity.class.getName(), screenOf(shadow.getSpecByTag("more")));

		// Tab 3 is moved away from the deals tab, so returning to tab 0 can only come from
		// handling the new intent.
		tabs.setCurrentTab(3);
		CommonUtils.backToDeals(main);
		Intent back = shadowOf(main).getNextStartedActivity();
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// newIntent hands the CLEAR_TOP intent to the running main activity, which has to select
		// the deals tab again.
		controller.newIntent(back);
		assertEquals(0, tabs.getCurrentTab());
	}

	private static String screenOf(TabHost.TabSpec spec) {
		// Each tab spec records its screen as an intent, and the class name of that intent's
		// component identifies the screen.
		return shadowOf(spec).getContentAsIntent().getComponent().getClassName();
	}

	// The settings are stored where the app reads them; the manual version check shows the server's answer; opened on its own, back closes it.
	@Test
	public void moreStoresSettingsAndChecksVersion() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		CheckBox noPic = (CheckBox) more.findViewById(R.id.setting_no_pic);
		CheckBox push = (CheckBox) more.findViewById(R.id.setting_push);
		assertTrue(push.isChecked());
		noPic.performClick();
		push.performClick();
		// Each fallback is the opposite of the expected value, so the asserts pass only if a click
		// actually wrote the setting.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(MoreActivity.SETTING_3G_NO_PIC, false));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(MoreActivity.SETTING_NEWDEAL_PUSH, true));

		more.findViewById(R.id.check_version).performClick();
		// The latest dialog is the progress that the version check opens while its request runs.
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress closes when the server answers. The toast then says the installed build is
		// the newest.
		assertTrue(ShopTestSupport.waitFor(() -> !progress.isShowing()));
		assertEquals(more.getString(R.string.version_newest), ShadowToast.getTextOfLatestToast());
		assertTrue(more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) && more.isFinishing());
	}

	// A web page shows its title and loads its address; the title bar's back closes it.
	@Test
	public void webViewShowsTitleAndLoadsUrl() {
		// The URL points at the local server. Only the WebView's load request is checked, not the
		// page content.
		String url = ShopTestSupport.server().address() + "/m.php?mod=cash";
		Intent intent = new Intent(app, GeneralWebView.class)
				.putExtra(GeneralWebView.EXTRA_TITLE, "提现")
				.putExtra(GeneralWebView.EXTRA_URL, url);
		GeneralWebView web = Robolectric.buildActivity(GeneralWebView.class, intent).setup().get();
		assertEquals("提现", ((TextView) web.findViewById(R.id.base_title_text)).getText().toString());
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		web.findViewById(R.id.base_title_back).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void formatsMaskAndRound() {
		// Numbers keep two decimals (12.345 gives 12.35), and null gives "0".
		assertEquals("12.35", CommonUtils.formatNumber("12.345"));
		assertEquals("0", CommonUtils.formatNumber(null));
		// A phone keeps its first 3 and last 4 digits. A name keeps its first character.
		assertEquals("138****5678", CommonUtils.formatPhone("13812345678"));
		assertEquals("张*", CommonUtils.formatUserName("张三"));
		// A code is grouped in fours. A distance under 1000 is shown in metres; 1234 gives 1.2km.
		assertEquals("1234 5678 90", CommonUtils.formatCode("1234567890"));
		assertEquals("850m", CommonUtils.formatDistance("850"));
		assertEquals("1.2km", CommonUtils.formatDistance("1234"));
	}
}
