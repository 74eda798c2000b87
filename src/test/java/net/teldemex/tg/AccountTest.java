/*
 * Drives the account screens end to end under Robolectric against a ShopServer whose captcha, SMS
 * codes and user records the tests read directly. setUp gives every test a fresh session: it
 * points the app at the server, clears session and cached account, takes a new token and resets
 * both social-login SDK users, and tearDown waits out background work. Helpers find views by id
 * and poll with waitFor, because requests finish off the main thread. Each test chains screens by
 * handing an activity's started intent to the next one it builds.
 */
package net.teldemex.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.www91woju.www.R;
import com.www91woju.www.wxapi.WXEntryActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.cache.DataCache;
import net.teldemex.tg.common.config.AppConfig;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.account.EmailRegisterActivity;
import net.teldemex.tg.function.account.FindPasswordActivity;
import net.teldemex.tg.function.account.QuickPhoneLoginActivity;
import net.teldemex.tg.function.game.shake.ShakeRedActivity;
import net.teldemex.tg.function.yungou.MyYungouActivity;
import net.teldemex.tg.service.model.Account;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealList;
import net.teldemex.tg.telbind.OrderPhoneBindActivity;
import net.teldemex.tg.telbind.TelBingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Tests login, register, the My tab, my account, phone binding and lottery, against the stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private TeldeMexApplication app;
	/**
	 * Read in tests to get captchas and SMS codes, and to check stored user fields and which user
	 * a token belongs to.
	 */
	private ShopServer server;
	private DataRepository repo;

	@Before
	public void setUp() {
		app = (TeldeMexApplication) RuntimeEnvironment.getApplication();
		server = ShopTestSupport.server();
		// After this, app requests reach the server; myTab breaks the address on purpose and then
		// calls this again.
		ShopTestSupport.pointAppAt(app);
		repo = DataRepository.getInstance(app);
		// The session is cleared before the new token is taken, so the captcha and the
		// token-to-user lookups all key on this test's token.
		repo.clearSession();
		AccountCache.clearAccount();
		repo.setToken(repo.getTokenDataSource().token);
		// With no authorised user the QQ login cancels, which qqAndWeixinLogin's first click
		// expects.
		Tencent.setAuthorisedUser(null, null, null, null);
		WXAPIFactory.setAuthorisedUser(null);
	}

	@After
	public void tearDown() {
		// Stops one test's pending requests from running into the next test's setUp.
		ShopTestSupport.awaitBackgroundTasks();
	}

	private static boolean waitFor(BooleanSupplier cond) {
		return ShopTestSupport.waitFor(cond);
	}

	private static <T extends Activity> T start(Class<T> clazz) {
		// setup() runs the activity up to resumed, so its views exist and its first requests have
		// started.
		return Robolectric.buildActivity(clazz).setup().get();
	}

	private static <T extends Activity> T start(Class<T> clazz, Intent intent) {
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The address that the screen's last started page was handed. */
	private static String startedUrl(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start;
		// the myTab loop relies on that to check each click separately.
		return shadowOf(a).getNextStartedActivity().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_URL");
	}

	private boolean toastShown(String text) {
		// Only the latest toast is compared, so a stale toast with the same text would pass;
		// requestCode resets toasts first for that reason.
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private boolean toastShown(int resId) {
		return toastShown(app.getString(resId));
	}

	private static boolean dialogShown(String message) {
		return waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog must still be showing as well as have the message, so one that has
			// already closed does not count.
			return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
		});
	}

	/** Logs the session in and stores the account, as the login screen does. */
	private Account logIn(String name, String password) {
		// The account is stored in both the repository and AccountCache, since the screens read
		// the cached copy.
		assertEquals("ok", repo.login(name, password).code);
		Account account = repo.getAccountDataSource().account;
		repo.setAccount(account);
		AccountCache.setAccount(account);
		return account;
	}

	/** Gets an SMS code on a phone-code screen: captcha of this session, then the code the phone received. */
	private String requestCode(Activity a, String phone) {
		type(a, R.id.edit_phone, phone);
		// The captcha has to be the one the server issued for this session's token, or the server
		// rejects it.
		type(a, R.id.verify_code, server.captcha(repo.getToken()));
		ShadowToast.reset();
		click(a, R.id.get_code);
		// The toast confirms the SMS request went through before the code is read back from the
		// server.
		assertTrue(toastShown(R.string.pay_check_msg));
		return server.smsCode(phone);
	}

	@Test
	public void passwordLogin() {
		LoginActivity login = start(LoginActivity.class);
		// Checked without waitFor, so the empty-field check runs before any request is sent.
		click(login, R.id.btn_login);
		assertEquals(app.getString(R.string.error_320), ShadowToast.getTextOfLatestToast());

		type(login, R.id.edit_username, "demo");
		type(login, R.id.edit_password, "654321");
		click(login, R.id.btn_login);
		// The server's error text comes back as a toast, and the button must be enabled again for
		// a retry.
		assertTrue(toastShown("登录时密码错误"));
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());

		type(login, R.id.edit_password, "123456");
		click(login, R.id.btn_login);
		assertTrue(waitFor(login::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("demo", AccountCache.getAccount(app).name);
		// The server now maps the session token to user id 1, so the login is held on the server
		// side.
		assertEquals("1", server.userOf(repo.getToken()));
	}

	@Test
	public void qqAndWeixinLogin() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.qq_login);
		assertTrue(toastShown("用户中途取消操作"));

		// Once a user is authorised, the same button completes a login and the screen finishes
		// with RESULT_OK.
		Tencent.setAuthorisedUser("qq-openid-61", "qq-token-61", "QQ小明", "http://qq.example/f.png");
		click(login, R.id.qq_login);
		assertTrue(waitFor(login::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("QQ小明", AccountCache.getAccount(app).name);

		// Clearing the account makes the second login prove itself rather than reuse the first.
		AccountCache.clearAccount();
		WXAPIFactory.setAuthorisedUser("wx-code-62");
		LoginActivity wxLogin = start(LoginActivity.class);
		click(wxLogin, R.id.weixin_login);
		// The Weixin button starts WXEntryActivity; building that activity from the intent
		// delivers the answer back to the login screen.
		Intent answer = shadowOf(wxLogin).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, answer).create();
		assertTrue(waitFor(wxLogin::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(wxLogin).getResultCode());
		// The Weixin path makes a name with a fixed prefix, so only the prefix is checked.
		assertTrue(AccountCache.getAccount(app).name.startsWith("微信用户"));
	}

	@Test
	public void registerAndPhoneCodeScreens() {
		String phone = "13912340063";
		RegisterActivity register = start(RegisterActivity.class);
		click(register, R.id.btn_register);
		// The phone is validated first, before any captcha or SMS check.
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());

		type(register, R.id.edit_phone, phone);
		type(register, R.id.verify_code, "wrong");
		click(register, R.id.get_code);
		// A wrong captcha shows a dialog, not a toast, and no code is sent.
		assertTrue(dialogShown("图文验证码输入错误"));
		String code = requestCode(register, phone);
		// After a code is sent the button is disabled and counts down from 60 on this screen.
		assertFalse(register.findViewById(R.id.get_code).isEnabled());
		assertEquals("(60)重新获取", text(register, R.id.get_code));
		type(register, R.id.edit_code, code);
		type(register, R.id.edit_password, "abc12345");
		click(register, R.id.btn_register);
		assertTrue(waitFor(register::isFinishing));
		// The last broadcast must be the login-ok action, which tells other screens to refresh.
		assertEquals("net.teldemex.tg.action.ACTION_LOGIN_OK",
				shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
		assertEquals(phone, AccountCache.getAccount(app).name);

		FindPasswordActivity find = start(FindPasswordActivity.class);
		// The same phone gets a fresh code on the reset screen; logging in with the new password
		// through the repository proves the reset.
		type(find, R.id.edit_code, requestCode(find, phone));
		type(find, R.id.edit_password, "newpass99");
		click(find, R.id.btn_submit);
		assertTrue(toastShown(R.string.find_password_done));
		assertEquals("ok", repo.login(phone, "newpass99").code);

		// The session is cleared so that the quick login starts logged out.
		repo.clearSession();
		AccountCache.clearAccount();
		QuickPhoneLoginActivity quick = start(QuickPhoneLoginActivity.class);
		type(quick, R.id.edit_code, requestCode(quick, phone));
		click(quick, R.id.btn_submit);
		assertTrue(waitFor(quick::isFinishing));
		assertEquals(phone, AccountCache.getAccount(app).phone);

		// Email registration needs no code and stores the email on the cached account.
		EmailRegisterActivity email = start(EmailRegisterActivity.class);
		type(email, R.id.edit_email, "reg63@shop.example");
		type(email, R.id.edit_password, "secret63");
		click(email, R.id.btn_register);
		assertTrue(waitFor(email::isFinishing));
		assertEquals("reg63@shop.example", AccountCache.getAccount(app).email);
	}

	@Test
	public void myTab() {
		MyActivity_ my = start(MyActivity_.class);
		assertEquals(View.VISIBLE, my.findViewById(R.id.has_not_login_container).getVisibility());
		click(my, R.id.coupon);
		// Tapping coupons as a guest opens LoginActivity for a result; that intent is kept so the
		// result can be delivered later.
		Intent login = shadowOf(my).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		DealList guest = new DealList();
		// Three guest favourites; id 999 is unknown to the server, so its upload fails.
		for (String id : new String[] {"101", "102", "999"}) { // 999: a deal the shop no longer has
			Deal deal = new Deal();
			deal.id = id;
			guest.listDeal.add(deal);
		}
		DataCache.getInstance(app).put("DataCache.collection", guest);
		// The count of 3 comes from the cache alone, before any login.
		my.refreshAccount(); // as the tab host does when the tab comes back
		assertEquals("3", text(my, R.id.favorite_count));
		Account seller = logIn("seller", "123456");
		// Delivering the login result makes the tab load the account and upload the guest
		// favourites; two succeed, so the count shows 2.
		shadowOf(my).receiveResult(login, Activity.RESULT_OK, null);
		assertTrue(waitFor(() -> my.findViewById(R.id.coupon_progress).getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, my.findViewById(R.id.logined_container).getVisibility());
		assertEquals(View.VISIBLE, my.findViewById(R.id.group_my_seller).getVisibility());
		assertEquals("seller", text(my, R.id.username));
		assertEquals("1", text(my, R.id.lottery_count));
		assertTrue(text(my, R.id.score_text).contains(CommonUtils.formatNumber(seller.scores)));
		assertEquals("2", text(my, R.id.favorite_count)); // the uploaded guest favourites
		DealList kept = (DealList) DataCache.getInstance(app).get("DataCache.collection");
		// Only the failed favourite stays cached for the next login, while the uploaded ones leave
		// the cache.
		assertEquals(1, kept.listDeal.size()); // the one that failed waits for the next login
		assertEquals("999", kept.listDeal.get(0).id);

		for (int id : new int[] {R.id.group_scoremall_container, R.id.seller_receipt, R.id.seller_features}) {
			click(my, id);
			assertTrue(startedUrl(my).startsWith("https://www.shop.example/"));
		}
		// With the API pointed at a port that nothing listens on, the sign-in request fails and
		// its progress dialog must still close.
		AppConfig.getInstance(app).setApiAddress("http://127.0.0.1:1");
		click(my, R.id.group_sign_container);
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		ShopTestSupport.pointAppAt(app);
		click(my, R.id.group_sign_container);
		// Back on the server, signing in shows the success dialog with the points earned.
		assertTrue(dialogShown("签到成功，获得5积分"));
		// A null role_type with a role id still set hides the seller group.
		AccountCache.getAccount(app).role_type = null; // a role id alone
		my.refreshAccount();
		assertEquals(View.GONE, my.findViewById(R.id.group_my_seller).getVisibility());
		assertTrue(waitFor(() -> my.findViewById(R.id.coupon_progress).getVisibility() == View.GONE));

		repo.logout();
		// A token-error broadcast logs the tab out: toast, cached account cleared and guest view
		// shown.
		app.sendBroadcast(new Intent("net.teldemex.tg.action.ACTION_TOKEN_ERROR"));
		assertTrue(toastShown("账号信息已失效,请重新登陆"));
		assertFalse(AccountCache.hasAccount(app));
		assertEquals(View.VISIBLE, my.findViewById(R.id.has_not_login_container).getVisibility());

		// Back on this tab asks for exit confirmation instead of closing.
		my.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialogShown(app.getString(R.string.confirm_exit)));
	}

	@Test
	public void deadTokenIsReplacedOnceAndTheMyTabLogsOut() {
		logIn("demo", "123456");
		MyActivity_ my = start(MyActivity_.class);
		// The server rejects this token, so the refresh fails with a token error.
		repo.setToken("dead-token"); // a token that the server no longer knows
		shadowOf(app).clearBroadcastIntents();
		my.refreshAccount();
		assertTrue(toastShown("账号信息已失效,请重新登陆"));
		assertFalse(AccountCache.hasAccount(app));
		// The main looper is idled so that queued broadcasts are recorded before they are counted;
		// exactly one is expected.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		// The dead token has been replaced, and the next login on the new token reaches user 1
		// again.
		assertFalse("dead-token".equals(repo.getToken()));

		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.edit_username, "demo");
		type(login, R.id.edit_password, "123456");
		click(login, R.id.btn_login);
		assertTrue(waitFor(login::isFinishing));
		assertEquals("1", server.userOf(repo.getToken()));
	}

	@Test
	public void myAccount() {
		// The arguments are the name, phone and password of a fresh user, so other tests' data
		// doesn't affect this one.
		server.addUser("acct65", "13700000065", "123456");
		logIn("acct65", "123456");
		MyAccountActivity account = start(MyAccountActivity.class);
		assertEquals("acct65", text(account, R.id.user_name));
		// The bound phone is masked to its first three and last four digits: 13700000065 shows as
		// 137****0065.
		assertEquals("137****0065", text(account, R.id.binding_phone));
		click(account, R.id.tv_withdraw);
		// A new user's balance is too low to withdraw, so a toast shows; after money is set to 8.5
		// the withdraw page opens.
		assertTrue(toastShown("账户余额不足，无法提现"));
		AccountCache.getAccount(app).money = "8.5";
		click(account, R.id.tv_withdraw);
		assertTrue(startedUrl(account).startsWith("https://www.shop.example/"));
		click(account, R.id.ll_account_detail);
		assertTrue(startedUrl(account).startsWith("https://www.shop.example/"));
		click(account, R.id.tv_recharge);
		// Item 0 of the recharge chooser is the card top-up, which opens a web page.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 充值卡充值
		assertTrue(startedUrl(account).startsWith("https://www.shop.example/"));

		click(account, R.id.modify_password_container);
		// The password screen is built from the intent the account screen started.
		PasswordModifyActivity modify = start(PasswordModifyActivity.class, shadowOf(account).getNextStartedActivity());
		type(modify, R.id.edit_old_password, "000000");
		type(modify, R.id.edit_new_password, "654321");
		click(modify, R.id.btn_submit);
		assertTrue(toastShown("用户原始密码错误"));
		type(modify, R.id.edit_old_password, "123456");
		click(modify, R.id.btn_submit);
		assertTrue(waitFor(modify::isFinishing));
		// The server stores the new password only after the correct old one is given.
		assertEquals("654321", server.user("acct65").optString("password"));

		click(account, R.id.logout);
		assertTrue(waitFor(account::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
		assertFalse(AccountCache.hasAccount(app));
		// Logging out ends the session on the server too, so the token maps to no user.
		assertNull(server.userOf(repo.getToken()));
	}

	@Test
	public void phoneBinding() {
		// An empty phone makes the account screen show the not-bound label.
		server.addUser("bind66", "", "123456");
		logIn("bind66", "123456");
		MyAccountActivity account = start(MyAccountActivity.class);
		assertEquals(app.getString(R.string.user_admin_not_binded_phone), text(account, R.id.has_binded_phone));

		click(account, R.id.modify_phone);
		Intent bindIntent = shadowOf(account).getNextStartedActivityForResult().intent;
		OrderPhoneBindActivity bind = start(OrderPhoneBindActivity.class, bindIntent);
		// Ten digits fail the local phone check at once; eleven digits are sent to the server.
		type(bind, R.id.code, "1360000006");
		click(bind, R.id.bind);
		assertEquals(app.getString(R.string.signup_phone_error), ShadowToast.getTextOfLatestToast());
		type(bind, R.id.code, "13600000066");
		click(bind, R.id.bind);
		assertTrue(waitFor(bind::isFinishing));
		assertEquals("13600000066", server.user("bind66").optString("phone"));
		// Delivering the result makes the account screen reload and show the bound, masked phone.
		shadowOf(account).receiveResult(bindIntent, Activity.RESULT_OK, null);
		assertEquals(app.getString(R.string.user_admin_binded_phone), text(account, R.id.has_binded_phone));
		assertEquals("136****0066", text(account, R.id.binding_phone));

		TelBingActivity tel = start(TelBingActivity.class);
		type(tel, R.id.new_mobile_phone, "13600000067");
		click(tel, R.id.get_code);
		assertTrue(toastShown(R.string.pay_check_msg));
		// This screen counts down from 30, not the 60 used on the register screen.
		assertEquals("(30)重新获取", text(tel, R.id.get_code));
		type(tel, R.id.code, "x");
		click(tel, R.id.bind);
		// A wrong code comes back as a dialog, and the lottery phone stays unchanged.
		assertTrue(dialogShown("无效的验证码"));
		type(tel, R.id.code, server.smsCode("13600000067"));
		click(tel, R.id.bind);
		assertTrue(dialogShown(app.getString(R.string.bind_mobile_phone_succe_msg)));
		// The bound number is stored as lotteryphone both in the cached account and on the server.
		assertEquals("13600000067", AccountCache.getAccount(app).lotteryphone);
		assertEquals("13600000067", server.user("bind66").optString("lotteryphone"));
		// 31 seconds on the main looper let the 30-second countdown finish, so the button is
		// enabled again with its plain label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(tel.findViewById(R.id.get_code).isEnabled());
		assertEquals("重新获取", text(tel, R.id.get_code));
	}

	@Test
	public void lotteryShakeAndYungou() {
		logIn("friend", "123456");
		PrizeListActivity prizes = start(PrizeListActivity.class);
		ListView list = (ListView) prizes.findViewById(R.id.list);
		// The friend user has exactly one prize listed, and tapping it opens its result.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		shadowOf(list).performItemClick(0);
		LotteryResult result = start(LotteryResult.class, shadowOf(prizes).getNextStartedActivity());
		assertTrue(waitFor(() -> result.findViewById(R.id.result_container).getVisibility() == View.VISIBLE));
		assertEquals("电影年卡", text(result, R.id.title));
		// The draw can pick either user's number, so the expected text follows whichever number is
		// shown.
		boolean won = text(result, R.id.number).equals("10000001"); // the draw picks friend's or seller's number
		assertEquals(won ? "恭喜您，你中奖了！" : "您未中奖~_~,谢谢参与", text(result, R.id.lottery_result));
		click(result, R.id.deal_detail_info);
		assertEquals("107", shadowOf(result).getNextStartedActivity().getStringExtra("net.teldemex.tg.intent.extra.DEALID"));

		server.addUser("shake67", "13500000067", "123456");
		logIn("shake67", "123456");
		// The accelerometer must be added before the activity starts, so the activity can register
		// its listener on it.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ShakeRedActivity shake = start(ShakeRedActivity.class);
		// A reading near plain gravity is not a shake, so the tip stays shown.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0.5f, 1f, 9.8f}).build());
		assertEquals(app.getString(R.string.shake_tip), text(shake, R.id.shake_result));
		// A strong sideways reading counts as a shake and brings a prize message.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {22f, 3f, 9.8f}).build());
		assertTrue(waitFor(() -> text(shake, R.id.shake_result).startsWith("恭喜您摇到")));

		logIn("demo", "123456"); // the seed's buyer of the yungou deal
		MyYungouActivity yungou = start(MyYungouActivity.class);
		ListView yungouList = (ListView) yungou.findViewById(R.id.list);
		assertTrue(waitFor(() -> yungouList.getAdapter().getCount() > 0));
		// The row is built straight from the adapter to read its title.
		View row = yungouList.getAdapter().getView(0, null, yungouList);
		assertEquals("一元云购蓝牙耳机", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		shadowOf(yungouList).performItemClick(0); // its result: demo's number, not drawn yet
		// The dialog joins the number label and the number with a full-width colon, then the
		// waiting text on the next line.
		assertTrue(dialogShown(app.getString(R.string.lottery_number) + "：10000001\n" + app.getString(R.string.lottery_waiting)));
	}
}
