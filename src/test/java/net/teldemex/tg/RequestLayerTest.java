/*
 * Exercises the app's request layer under Robolectric, using a local shop server prepared by
 * ShopTestSupport. setUp clears the shared DataRepository and AccountTokenStore instances and the
 * cached account, then points the app at the server and builds a new repository, so each test
 * starts with no token and no logged-in user. The parsing tests give fixed strings to fromJson,
 * jsonToMap and valueOrDefault. Tests that need a session call logInNewUser first, which fetches a
 * token before logging in.
 */
package net.teldemex.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.config.AppConfig;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.datasource.AccountDataSource;
import net.teldemex.tg.service.datasource.CatalogDataSource;
import net.teldemex.tg.service.datasource.CompanyDataSource;
import net.teldemex.tg.service.datasource.ConsigneesDataSource;
import net.teldemex.tg.service.datasource.CouponsDataSource;
import net.teldemex.tg.service.datasource.DealDataSource;
import net.teldemex.tg.service.datasource.DealsDataSource;
import net.teldemex.tg.service.datasource.DividedDataSource;
import net.teldemex.tg.service.datasource.LoginDataSource;
import net.teldemex.tg.service.datasource.OperaAddressDataSource;
import net.teldemex.tg.service.datasource.OrdersDataSource;
import net.teldemex.tg.service.datasource.PlaceDataSource;
import net.teldemex.tg.service.datasource.PrizeListDataSource;
import net.teldemex.tg.service.datasource.PutOrderDataSource;
import net.teldemex.tg.service.datasource.RebateFriendsDataSource;
import net.teldemex.tg.service.datasource.TokenDataSource;
import net.teldemex.tg.service.datasource.VersionDataSource;
import net.teldemex.tg.service.model.Account;
import net.teldemex.tg.service.model.Consignee;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.service.store.AccountTokenStore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tests reply parsing, value conversion, the token store, and requests to the stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

	/**
	 * Re-read from Robolectric in every setUp, so each test's repository and store are built on
	 * that test's application.
	 */
	private Application app;
	private DataRepository api;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the shared instances keep the context of an earlier test's application
		for (Class<?> c : new Class<?>[] {DataRepository.class, AccountTokenStore.class}) {
			// Each class must declare a static field named instance, or getDeclaredField throws
			// and every test fails in setUp. set(null, null) needs no receiver because the field
			// is static.
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// Without this, an account loaded by an earlier test would still be cached;
		// tokenStoreKeepsOneTokenAndTheAccount checks the identity of the cached object.
		AccountCache.clearAccount();
		ShopTestSupport.pointAppAt(app);
		// Called after the reset, so getInstance has to build a new repository from this test's
		// application.
		api = DataRepository.getInstance(app);
	}

	/**
	 * Pairs consecutive arguments as name then value, so params("page", "1", "keyword", "火锅")
	 * gives two pairs. An odd count throws ArrayIndexOutOfBoundsException on the last name.
	 */
	private static List<NameValuePair> params(String... namesAndValues) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			list.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return list;
	}

	/** A fresh session logged in as a new user; returns the user's name. */
	private String logInNewUser() {
		// The nanoTime suffix keeps names unique because the server keeps users between tests. The
		// phone is "139" plus the name's last eight characters, which are digits, so it has eleven
		// digits.
		String name = "req" + System.nanoTime();
		ShopTestSupport.server().addUser(name, "139" + name.substring(name.length() - 8), "secret1");
		// The token must be set on the repository before login is sent.
		TokenDataSource token = api.getTokenDataSource();
		assertEquals("ok", token.code);
		api.setToken(token.token);
		LoginDataSource login = api.login(name, "secret1");
		assertEquals("ok", login.code);
		// A non-null loginTime shows the reply held session data, not just an ok status.
		assertNotNull(login.loginTime);
		return name;
	}

	@Test
	public void fromJsonReadsEachKindOfReply() {
		// A good reply sets code from status and fills the token from data.
		TokenDataSource ok = new TokenDataSource();
		ok.fromJson("{\"status\":\"ok\",\"data\":{\"token\":\"t1\"}}");
		assertEquals("ok", ok.code);
		assertEquals("t1", ok.token);

		TokenDataSource error = new TokenDataSource();
		// On an error status, errcode is copied and data fields stay null.
		error.fromJson("{\"status\":\"error\",\"errcode\":\"client.seckey.error\"}");
		assertEquals("error", error.code);
		assertEquals("client.seckey.error", error.errcode);
		assertNull(error.token);

		TokenDataSource netover = new TokenDataSource();
		netover.fromJson("600");
		assertEquals("server.netover", netover.code);

		TokenDataSource noStatus = new TokenDataSource();
		// Text that is not JSON becomes server.handler.missing. JSON without a status becomes
		// server.nodata, and its token is ignored even though data holds one.
		noStatus.fromJson("<html>busy</html>");
		assertEquals("server.handler.missing", noStatus.code);
		noStatus = new TokenDataSource();
		noStatus.fromJson("{\"data\":{\"token\":\"t2\"}}");
		assertEquals("server.nodata", noStatus.code);
		assertNull(noStatus.token);

		// a server that cannot be reached hands fromJson "600"
		AppConfig.getInstance(app).setApiAddress("http://127.0.0.1:1");
		// getCompany needs no session, so this code can only come from the unreachable address set
		// above.
		assertEquals("server.netover", api.getCompany().code);
	}

	@Test
	public void jsonToMapGivesPlainJavaTypes() {
		// Integral numbers come back as Integer and fractional ones as Double. Nested objects and
		// arrays become HashMap and ArrayList, and a JSON null stays as a key with a null value.
		HashMap<String, Object> map = CommonUtils.jsonToMap(
				"{\"o\":{\"k\":\"v\"},\"a\":[1,\"x\"],\"i\":7,\"d\":2.5,\"b\":true,\"n\":null,\"s\":\"t\"}");
		assertTrue(map.get("o") instanceof HashMap);
		assertEquals("v", ((HashMap<?, ?>) map.get("o")).get("k"));
		assertTrue(map.get("a") instanceof ArrayList);
		assertEquals(Integer.valueOf(1), ((ArrayList<?>) map.get("a")).get(0));
		assertEquals(Integer.valueOf(7), map.get("i"));
		assertEquals(Double.valueOf(2.5), map.get("d"));
		assertEquals(Boolean.TRUE, map.get("b"));
		assertTrue(map.containsKey("n"));
		assertNull(map.get("n"));
		assertEquals("t", map.get("s"));
		// Malformed text and a bare number, which is not an object, both give null instead of
		// throwing.
		assertNull(CommonUtils.jsonToMap("{not json"));
		assertNull(CommonUtils.jsonToMap("600"));
	}

	@Test
	public void valueOrDefaultConvertsStringsAndNumbers() {
		// The result takes the type of the default. 12 with a String default becomes "12", and
		// null gives the default back.
		assertEquals("12", SessionInfo.valueOrDefault(12, "d"));
		assertEquals("d", SessionInfo.valueOrDefault(null, "d"));
		assertEquals(42, SessionInfo.valueOrDefault("42", 0));
		// The Object cast picks the Object overload. 3.9 is cut to 3 rather than rounded, and
		// unparseable "abc" falls back to 5.
		assertEquals(3, SessionInfo.valueOrDefault((Object) 3.9, 0));
		assertEquals(5, SessionInfo.valueOrDefault("abc", 5));
		assertEquals(Integer.valueOf(8), SessionInfo.valueOrDefault("8", (Integer) null));
		// With a null Integer default, "8" still parses but an empty string gives null.
		assertNull(SessionInfo.valueOrDefault("", (Integer) null));
		assertEquals(1538150400L, SessionInfo.valueOrDefault("1538150400", 0L));
		assertEquals(9000000000L, SessionInfo.valueOrDefault(9000000000L, 0L));
		assertEquals(2.5, SessionInfo.valueOrDefault("2.5", 0d), 0);
		assertEquals(4.0, SessionInfo.valueOrDefault(4, 0d), 0);
		assertEquals(4.5f, SessionInfo.valueOrDefault("4.5", 0f), 0);
		// "0" reads as false and 1 as true. An unreadable word such as "maybe" keeps the default.
		assertTrue(SessionInfo.valueOrDefault("true", false));
		assertFalse(SessionInfo.valueOrDefault("0", true));
		assertTrue(SessionInfo.valueOrDefault(1, false));
		assertTrue(SessionInfo.valueOrDefault("maybe", true));
	}

	@Test
	public void tokenStoreKeepsOneTokenAndTheAccount() {
		AccountTokenStore store = new AccountTokenStore(app);
		assertNull(store.loadToken());
		store.saveToken("first");
		// A second save replaces the first, so only the latest token is loaded.
		store.saveToken("second");
		assertEquals("second", store.loadToken());

		Account account = new Account();
		account.id = "12";
		account.name = "张三";
		account.phone = "13800000009";
		account.money = "10.5";
		account.role_type = "seller";
		account.level = 3;
		account.scores = "20";
		store.saveAccount(account);
		Account loaded = store.loadAccount();
		assertEquals("12", loaded.id);
		assertEquals("张三", loaded.name);
		assertEquals("13800000009", loaded.phone);
		assertEquals("10.5", loaded.money);
		assertEquals("seller", loaded.role_type);
		assertEquals(Integer.valueOf(3), loaded.level);
		assertEquals("20", loaded.scores);
		// Identity, not equality: loadAccount puts the very object it returns into AccountCache.
		assertTrue(AccountCache.getAccount(app) == loaded);
		store.clearAccount();
		assertNull(store.loadAccount());
	}

	@Test
	public void sessionFamilyLogsInAndReportsABadToken() {
		String name = logInNewUser();
		AccountDataSource account = api.getAccountDataSource();
		assertEquals("ok", account.code);
		assertEquals(name, account.account.name);
		// The id must match the user the server links to the current token.
		assertEquals(ShopTestSupport.server().userOf(api.getToken()), account.account.id);

		api.setToken("no-such-token");
		// Broadcasts are cleared first so that only the refused request's intent is counted.
		shadowOf(app).clearBroadcastIntents();
		AccountDataSource refused = api.getAccountDataSource();
		assertEquals("client.token.error", refused.errcode);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("net.teldemex.tg.action.ACTION_TOKEN_ERROR", sent.get(0).getAction());
	}

	@Test
	public void addressFamilySavesUserTextAndListsIt() {
		logInNewUser();
		// Names and addresses with &, # and = and non-ASCII text check that parameter encoding
		// survives the round trip.
		OperaAddressDataSource saved = api.getOperaAddress(params("province", "350000", "city", "350100",
				"country", "350102", "name", "李四 & 王五", "phone", "13800000008", "address", "东街口2号 #3=4", "zip", "350001"));
		assertEquals("ok", saved.code);
		// The consignee list accepts null parameters.
		ConsigneesDataSource list = api.getConsignees(null);
		assertEquals("ok", list.code);
		assertEquals(1, list.consignees.listConsignee.size());
		Consignee consignee = list.consignees.listConsignee.get(0);
		assertEquals(saved.addressId, consignee.id);
		assertEquals("李四 & 王五", consignee.name);
		assertEquals("东街口2号 #3=4", consignee.address);
	}

	@Test
	public void orderAndCouponFamiliesFollowAnOrder() {
		logInNewUser();
		PutOrderDataSource put = api.putOrder(params("id", "101", "num", "1", "payment_id", "2"));
		assertEquals("ok", put.code);
		OrdersDataSource orders = api.getOrders(params("page", "1"));
		assertEquals("ok", orders.code);
		// The check passes only if Order.equals matches an Order built from just the id to the
		// listed one.
		assertTrue(orders.orderList.listOrder.contains(new Order(put.orderid)));
		assertEquals(1, orders.orderList.total);

		// The order is marked paid on the server before coupons are fetched. Exactly one coupon,
		// for that order and its deal, is expected.
		assertTrue(ShopTestSupport.server().markPaid(put.orderid));
		CouponsDataSource coupons = api.getCoupons(params("page", "1"));
		assertEquals("ok", coupons.code);
		assertEquals(1, coupons.couponList.listCoupon.size());
		assertEquals(put.orderid, coupons.couponList.listCoupon.get(0).orderid);
		assertEquals("双人火锅套餐", coupons.couponList.listCoupon.get(0).deal.name);
	}

	@Test
	public void dealFamilyListsAndOpensDeals() {
		// Catalog, deals and deal detail are all fetched without logging in.
		CatalogDataSource catalog = api.getCatalog();
		assertEquals("ok", catalog.code);
		assertEquals("0", catalog.catagoryList.get(0).id);
		assertEquals("美食", catalog.catagoryList.get(1).name);

		DealsDataSource deals = api.getDeals(params("page", "1", "keyword", "火锅"));
		assertEquals("ok", deals.code);
		assertFalse(deals.dealList.listDeal.isEmpty());
		// Every listed deal must contain the keyword in its name or intro. The assertion message
		// shows the text that failed.
		for (int i = 0; i < deals.dealList.listDeal.size(); i++) {
			String text = deals.dealList.listDeal.get(i).name + deals.dealList.listDeal.get(i).intro;
			assertTrue(text, text.contains("火锅"));
		}

		DealDataSource deal = api.getDeal(params("id", "101"));
		assertEquals("ok", deal.code);
		assertEquals("双人火锅套餐", deal.deal.name);
		// A delta of 0 demands an exact price.
		assertEquals(99.5, deal.deal.nowprice, 0);
	}

	@Test
	public void settingsPrizeAndRebateFamiliesAnswer() {
		// Company, places, version and divided answer before any login, so these requests need no
		// session.
		CompanyDataSource company = api.getCompany();
		assertEquals("ok", company.code);
		assertTrue(company.company.default_cart);

		PlaceDataSource places = api.getPlaces();
		assertEquals("ok", places.code);
		assertEquals("350100", places.city.cityid);
		assertEquals("全城", places.city.regions.get(0).name);

		VersionDataSource version = api.getVersion();
		assertEquals("ok", version.code);
		assertEquals("20180929", version.version.version);

		DividedDataSource divided = api.getDivided(null);
		assertEquals("ok", divided.code);
		assertEquals("5", divided.divided.buy_pre);

		logInNewUser();
		// A newly created user has no prizes, so the list is empty but present.
		PrizeListDataSource prizes = api.getPrizeList(params("page", "1"));
		assertEquals("ok", prizes.code);
		assertTrue(prizes.prizeList.listPrize.isEmpty());

		assertEquals("ok", api.login("demo", "123456").code); // the seed's referrer of friend
		// The rebate list is read under the demo login, whose first friend is named friend.
		RebateFriendsDataSource friends = api.getRebateFriends(null);
		assertEquals("ok", friends.code);
		assertEquals("friend", friends.rebateFriends.listRebate.get(0).uname);
	}
}
