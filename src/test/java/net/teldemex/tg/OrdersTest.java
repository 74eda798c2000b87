/*
 * Drives the ordering, address, payment, recharge, coupon, coupon check and cart screens under
 * Robolectric against the shop server ShopTestSupport points the app at. Each test logs in through
 * DataRepository, fills in and clicks screens, hands results between screens with receiveResult,
 * and then checks the toasts and also the orders, coupons and balances the server now holds.
 * Static hooks such as setPaid, setPerPage, cartFlag and QrCamera.feed are set inside tests;
 * tearDown resets setPaid and paging and waits for background tasks. Unlike the deal tests,
 * waitFor here asserts by itself and reports the latest toast when it fails.
 */
package net.teldemex.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.i;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.www91woju.www.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.config.AppConfig;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.function.account.AccountRechargeActivity;
import net.teldemex.tg.function.account.RechargeResultActivity;
import net.teldemex.tg.function.adress.AddConsigneeActivity;
import net.teldemex.tg.function.adress.ConsigneeList;
import net.teldemex.tg.function.cart.CartListActivity;
import net.teldemex.tg.function.coupon.CouponInfoActivity;
import net.teldemex.tg.function.coupon.MyCouponListActivity;
import net.teldemex.tg.function.coupon.SendCouponNum;
import net.teldemex.tg.function.order.ConfirmRechargeOrderActivity;
import net.teldemex.tg.function.order.OrderDetailActivity;
import net.teldemex.tg.function.order.OrderListFragment;
import net.teldemex.tg.function.order.OrderListTabActivity;
import net.teldemex.tg.function.order.PayBillActivity;
import net.teldemex.tg.function.order.PaySellerOrderInfo;
import net.teldemex.tg.function.order.PaySellerPayResult;
import net.teldemex.tg.function.order.RefundOrderActivity;
import net.teldemex.tg.function.order.SubmitOrderActivity;
import net.teldemex.tg.function.qrcode.QrScanActivity;
import net.teldemex.tg.function.verify.VerifyCouponActivity;
import net.teldemex.tg.service.model.Consignee;
import net.teldemex.tg.service.model.Coupon;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.service.model.Seller;
import net.teldemex.tg.telbind.TelBingActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qrcamera.QrCamera;

/** Tests orders, addresses, payments, recharge, coupons, coupon checks and cart, against the stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Prefix shared by every intent extra key.
	 */
	private static final String X = "net.teldemex.tg.intent.extra.";
	private TeldeMexApplication app;

	@Before
	public void setUp() {
		app = (TeldeMexApplication) RuntimeEnvironment.getApplication();
		ShopTestSupport.pointAppAt(app);
		// Each test starts with no cached account and sets up its own token or login.
		AccountCache.clearAccount();
	}

	@After
	public void tearDown() {
		// setPaid(true) from the recharge test is static and would leak into later tests.
		i.setPaid(false);
		// Undoes the one-order-per-page paging of the order tabs test.
		ShopTestSupport.server().setPerPage(0);
		ShopTestSupport.awaitBackgroundTasks();
	}

	private static void waitFor(BooleanSupplier cond) {
		// a busy build machine may need more than one wait
		boolean ok = ShopTestSupport.waitFor(cond) || ShopTestSupport.waitFor(cond) || ShopTestSupport.waitFor(cond);
		// The latest toast usually says why a screen stopped short, so it is put in the failure
		// message.
		assertTrue("last toast: " + toast(), ok);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static boolean loadingShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog stands for the screen's busy dialog; false when none was ever shown or
		// it has been dismissed.
		return d != null && d.isShowing();
	}

	private void token() {
		DataRepository repo = DataRepository.getInstance(app);
		// A token has to be set before login or any other request.
		repo.setToken(repo.getTokenDataSource().token);
	}

	private void login(String name) {
		token();
		DataRepository repo = DataRepository.getInstance(app);
		// Every user in these tests logs in with password 123456.
		assertEquals("ok", repo.login(name, "123456").code);
		// Only AccountCache is set here; the screens read the logged-in account from it.
		AccountCache.setAccount(repo.getAccountDataSource().account);
	}

	/**
	 * Places an order straight through the repository, skipping the order screen, and returns the
	 * server's order id.
	 */
	private String putOrder(String dealId, int num, String paymentId) {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("id", dealId));
		p.add(new BasicNameValuePair("num", "" + num));
		p.add(new BasicNameValuePair("payment_id", paymentId));
		return DataRepository.getInstance(app).putOrder(p).orderid;
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private Intent started(Activity a, Class<?> cls) {
		// Consumes the started Intent; if nothing was started, next is null and the lookup throws
		// rather than failing the assert.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	// Quantity and address are checked, the address comes from the list in pick mode, Alipay leaves it unpaid.
	@Test
	public void submitOrderPicksAddressAndPaysThroughGateway() throws Exception {
		login("demo");
		// The deal is built on the client with just the fields the order screen reads.
		Deal deal = new Deal();
		deal.id = "105";
		deal.name = "厦门馅饼礼盒";
		deal.type = "goods";
		deal.flag = "normal";
		deal.nowprice = 39.9;
		SubmitOrderActivity a = open(SubmitOrderActivity.class, new Intent(app, SubmitOrderActivity.class).putExtra(X + "DEAL", deal));
		LinearLayout payments = (LinearLayout) a.findViewById(R.id.payment_list);
		// Payment rows load asynchronously; five rows mean the list is complete.
		waitFor(() -> payments.getChildCount() == 5);
		EditText count = (EditText) a.findViewById(R.id.count);
		// A quantity of 0 is refused before anything else is checked.
		count.setText("0");
		a.findViewById(R.id.submit).performClick();
		assertEquals("购买数量至少1件", toast());
		count.setText("2");
		// The total follows the quantity as it is typed: 2 × 39.9 = 79.8.
		assertEquals("￥79.8", ((TextView) a.findViewById(R.id.total)).getText().toString());
		a.findViewById(R.id.submit).performClick();
		// A goods deal also needs a delivery address.
		assertEquals("请选择收货地址", toast());

		a.findViewById(R.id.address_container).performClick();
		// Tapping the address starts the address list for a result, in pick mode.
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		ConsigneeList list = open(ConsigneeList.class, pick.intent);
		waitFor(() -> ((ListView) list.findViewById(R.id.list)).getCount() > 0);
		list.findViewById(R.id.use_address).performClick();
		// The list answers a pick with result code 2, which is passed back to the order screen
		// unchanged.
		assertEquals(2, shadowOf(list).getResultCode());
		shadowOf(a).receiveResult(pick.intent, 2, shadowOf(list).getResultIntent());
		// The chosen address is kept to compare with the one the server stores.
		Consignee chosen = (Consignee) shadowOf(list).getResultIntent().getSerializableExtra(X + "EXTRA_CONSIGNEE");

		payments.getChildAt(1).performClick(); // 支付宝
		a.findViewById(R.id.submit).performClick();
		// Submitting finishes the screen after the gateway step.
		waitFor(a::isFinishing);
		assertEquals("支付已取消", toast());
		// The order detail screen opens with the new order id.
		String orderId = started(a, OrderDetailActivity.class).getStringExtra(X + "ORDER");
		assertTrue(i.lastOrder().contains(orderId));
		// The server order has the quantity and address picked above and is still unpaid.
		assertEquals("2", ShopTestSupport.server().order(orderId).getString("productnum"));
		assertEquals(chosen.id, ShopTestSupport.server().order(orderId).getString("addressid"));
		assertEquals("N", ShopTestSupport.server().order(orderId).getString("pay"));

		// a prize deal first binds the lottery phone; the balance then pays at once
		deal.id = "106";
		// Same deal object, now as a prize deal with id 106.
		deal.type = "prize";
		SubmitOrderActivity prize = open(SubmitOrderActivity.class, new Intent(app, SubmitOrderActivity.class).putExtra(X + "DEAL", deal));
		waitFor(() -> ((LinearLayout) prize.findViewById(R.id.payment_list)).getChildCount() == 5);
		prize.findViewById(R.id.submit).performClick();
		// A prize order first asks to bind a lottery phone, started for a result.
		IntentForResult bind = shadowOf(prize).getNextStartedActivityForResult();
		assertEquals(TelBingActivity.class.getName(), bind.intent.getComponent().getClassName());
		TelBingActivity tel = open(TelBingActivity.class, bind.intent);
		((EditText) tel.findViewById(R.id.new_mobile_phone)).setText("13800000009");
		tel.findViewById(R.id.get_code).performClick();
		// The toast shows the code was sent; the server then gives the code it sent to that
		// number.
		waitFor(() -> app.getString(R.string.pay_check_msg).equals(toast())); // the code is sent
		((EditText) tel.findViewById(R.id.code)).setText(ShopTestSupport.server().smsCode("13800000009"));
		tel.findViewById(R.id.bind).performClick();
		// Binding is done once the cached account has the new lottery phone.
		waitFor(() -> "13800000009".equals(AccountCache.getAccount(app).lotteryphone));
		// RESULT_OK back on the order screen lets the submit go on.
		shadowOf(prize).receiveResult(bind.intent, Activity.RESULT_OK, new Intent());
		waitFor(prize::isFinishing);
		assertEquals("支付成功", toast());
		String paid = started(prize, OrderDetailActivity.class).getStringExtra(X + "ORDER");
		// Paid by balance, the server marks the order paid at once.
		assertEquals("Y", ShopTestSupport.server().order(paid).getString("pay"));
	}

	// The form checks the zip, cascades its spinners and saves; an edit into another city and province picks their first entries, and the list hands on the edit; the list deletes after confirming and forgets the choice.
	@Test
	public void addressIsAddedThenDeletedFromList() {
		// A fresh user per run, so the address list starts empty.
		String name = "addr" + System.nanoTime() % 100000;
		ShopTestSupport.server().addUser(name, "139" + (10000000 + System.nanoTime() % 90000000), "123456");
		login(name);
		AddConsigneeActivity add = open(AddConsigneeActivity.class, new Intent(app, AddConsigneeActivity.class).putExtra(X + "TYPE", 2));
		((EditText) add.findViewById(R.id.name)).setText("李四");
		((EditText) add.findViewById(R.id.phone_number)).setText("13900000002");
		((EditText) add.findViewById(R.id.address)).setText("福田区深南大道1号");
		((EditText) add.findViewById(R.id.zipcode)).setText("51800");
		add.findViewById(R.id.save).performClick();
		// A five-digit zip code is refused before saving.
		assertEquals(add.getString(R.string.zipcode_length_invalid), toast());
		((EditText) add.findViewById(R.id.zipcode)).setText("518000");
		select(add, R.id.province, "广东省");
		select(add, R.id.city, "深圳市");
		// Picking a city fills the district spinner and selects its first entry.
		assertEquals("福田区", ((Spinner) add.findViewById(R.id.district)).getSelectedItem());
		add.findViewById(R.id.save).performClick();
		waitFor(add::isFinishing);
		// Saving returns result code 2 with the new address.
		assertEquals(2, shadowOf(add).getResultCode());
		Consignee saved = (Consignee) shadowOf(add).getResultIntent().getSerializableExtra(X + "EXTRA_CONSIGNEE");
		// Region names are joined with spaces and their codes with commas, in province, city,
		// district order.
		assertEquals("广东省 深圳市 福田区", saved.region);
		assertEquals("440000,440300,440304", saved.region_loc);

		ConsigneeList picker = open(ConsigneeList.class, new Intent(app, ConsigneeList.class));
		ListView rows = (ListView) picker.findViewById(R.id.list);
		waitFor(() -> rows.getCount() == 1);
		// A long click opens the operations dialog; item 0 edits the address.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 编辑
		Intent editIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
		AddConsigneeActivity edit = open(AddConsigneeActivity.class, editIntent);
		// Lets the edit screen restore its stored province, city and district before they are
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("福田区", ((Spinner) edit.findViewById(R.id.district)).getSelectedItem());
		select(edit, R.id.city, "广州市"); // the stored district is not among its districts
		assertEquals("越秀区", ((Spinner) edit.findViewById(R.id.district)).getSelectedItem());
		select(edit, R.id.province, "福建省"); // nor the stored city among its cities
		assertEquals("福州市", ((Spinner) edit.findViewById(R.id.city)).getSelectedItem());
		assertEquals("鼓楼区", ((Spinner) edit.findViewById(R.id.district)).getSelectedItem());
		edit.findViewById(R.id.save).performClick();
		waitFor(edit::isFinishing);
		// Result code 3 hands the edited address back to the list.
		shadowOf(picker).receiveResult(editIntent, 3, shadowOf(edit).getResultIntent());
		picker.findViewById(R.id.use_address).performClick();
		Consignee used = (Consignee) shadowOf(picker).getResultIntent().getSerializableExtra(X + "EXTRA_CONSIGNEE");
		// Use address returns the edited address with its new region codes.
		assertEquals("350000,350100,350102", used.region_loc);

		ConsigneeList list = open(ConsigneeList.class, new Intent(app, ConsigneeList.class));
		ListView lv = (ListView) list.findViewById(R.id.list);
		waitFor(() -> lv.getCount() == 1);
		// Item 1 of the operations dialog deletes, and it then asks for confirmation.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		AlertDialog operations = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(operations).clickOnItem(1); // 删除
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Runs the dismissal of the operations dialog before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(operations.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> lv.getCount() == 0);
		// With no address left, use address does not finish the list.
		list.findViewById(R.id.use_address).performClick();
		assertFalse(list.isFinishing());
	}

	/**
	 * Selects the entry with the given name, waits for the cascade it starts, then asserts the
	 * selection; fails if no entry has that name.
	 */
	private static void select(Activity a, int spinnerId, String name) {
		Spinner s = (Spinner) a.findViewById(spinnerId);
		for (int n = 0; n < s.getCount(); n++) {
			// Items are compared with equals, so this works only on spinners whose items are
			// Strings.
			if (name.equals(s.getItemAtPosition(n))) {
				s.setSelection(n);
			}
		}
		// The next spinner is filled in an item-selected callback that runs on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(name, s.getSelectedItem());
	}

	// The tabs list orders; edit mode deletes only unpaid ones, twice in a row; a failed refresh empties the list; detail and refund, whose https page sends other sites to the browser; paging.
	@Test
	public void orderTabsDeleteUnpaidAndOpenDetailWithRefund() {
		login("demo");
		List<NameValuePair> bill = new ArrayList<NameValuePair>();
		bill.add(new BasicNameValuePair("seller", "1"));
		bill.add(new BasicNameValuePair("money", "5"));
		bill.add(new BasicNameValuePair("payment_id", "2"));
		// The bill goes through the other DataRepository class; its order is listed among the
		// orders.
		String billId = net.teldemex.tg.common.api.DataRepository.getInstance(app).submitPayBill(bill).orderid;
		String second = putOrder("102", 1, "2");
		// The last order placed, unpaid, is the one the list shows first.
		String unpaid = putOrder("102", 1, "2");
		OrderListTabActivity tabs = open(OrderListTabActivity.class, new Intent(app, OrderListTabActivity.class));
		OrderListFragment all = (OrderListFragment) tabs.getSupportFragmentManager().getFragments().get(0);
		ListView lv = ((PullToRefreshListView) all.getView().findViewById(R.id.order_list)).getRefreshableView();
		// More than two rows: the header and at least two orders.
		waitFor(() -> lv.getCount() > 2);
		assertEquals(unpaid, ((Order) lv.getItemAtPosition(1)).orderid);
		assertEquals("￥58.5", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.price)).getText().toString());
		// Finds the first paid order whose productid is not 99999, counting from row 1.
		int paid = 1;
		while (!"Y".equals(((Order) lv.getItemAtPosition(paid)).pay) || "99999".equals(((Order) lv.getItemAtPosition(paid)).productid)) {
			paid++;
		}

		tabs.findViewById(R.id.order_edit).performClick();
		// In edit mode a paid order is not selectable, so the delete label shows no count.
		shadowOf(lv).performItemClick(paid);
		TextView delete = (TextView) all.getView().findViewById(R.id.delete);
		assertEquals("删除", delete.getText().toString());
		// The unpaid order at row 1 is selected: one marked for deleting.
		shadowOf(lv).performItemClick(1);
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		// The negative button confirms the delete here.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "删除成功".equals(toast()));
		assertNull(ShopTestSupport.server().order(unpaid));
		// After a delete the selection is cleared and the count goes away.
		assertEquals("删除", delete.getText().toString());
		// The second order placed has moved up to row 1 and is deleted the same way.
		shadowOf(lv).performItemClick(1);
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> ShopTestSupport.server().order(second) == null);

		// Port 1 on the local host refuses the connection, so the refresh fails.
		AppConfig.getInstance(app).setApiAddress("http://127.0.0.1:1");
		all.refreshOrders();
		// the other tabs' refreshes may still be queued: wait for this tab's own answer
		waitFor(() -> lv.getCount() == 1);
		assertEquals(app.getString(R.string.error_netover), toast());
		// A failed refresh empties the list down to the pull header.
		assertEquals(1, lv.getCount()); // the header only
		// Points the app back at the server and leaves edit mode before the next clicks.
		ShopTestSupport.pointAppAt(app);
		tabs.findViewById(R.id.order_edit).performClick();
		all.refreshOrders();
		waitFor(() -> lv.getCount() > 1);
		// Row 1 is now the bill, which opens the seller order screen and not the order detail.
		shadowOf(lv).performItemClick(1);
		assertEquals(billId, ((Order) started(tabs, PaySellerOrderInfo.class).getSerializableExtra(X + "ORDER")).orderid);
		// Two orders above the paid one were deleted, so it sits two rows higher.
		shadowOf(lv).performItemClick(paid - 2);
		Intent detail = started(tabs, OrderDetailActivity.class);
		OrderDetailActivity d = open(OrderDetailActivity.class, detail);
		waitFor(() -> d.findViewById(R.id.layout_root).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.refund).performClick();
		// Refund is started for a result with the same order id.
		Intent refund = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(detail.getStringExtra(X + "ORDER"), refund.getStringExtra(X + "ORDER"));
		RefundOrderActivity r = open(RefundOrderActivity.class, refund);
		WebView web = (WebView) r.findViewById(R.id.webview);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page.startsWith("https://www.groupbuy.example/"));
		// A link to another site is not loaded in the web view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/pay");
		assertEquals(page, shadowOf(web).getLastLoadedUrl()); // another site goes to the browser
		// The same link is handed to an outside viewer as an Intent.
		assertEquals("http://other.example/pay", shadowOf(r).getNextStartedActivity().getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.groupbuy.example/index.php?mod=refund&op=done");
		// A link to the shop's own https host loads in the web view.
		assertEquals("https://www.groupbuy.example/index.php?mod=refund&op=done", shadowOf(web).getLastLoadedUrl());
		// The page reaches the screen through the JavaScript interface named "demo".
		Object bridge = shadowOf(web).getJavascriptInterface("demo");
		((desire.RefundBack) bridge).closeActivity();
		// closeActivity posts to the main looper, so it is run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(r.isFinishing());

		// one order a page, on tabs not yet shown, so only the test scrolls: in edit mode the more row is no order; two scrolls fetch page 2 once
		ShopTestSupport.server().setPerPage(1);
		OrderListTabActivity paged = Robolectric.buildActivity(OrderListTabActivity.class, new Intent(app, OrderListTabActivity.class))
				.create().start().resume().get();
		OrderListFragment first = (OrderListFragment) paged.getSupportFragmentManager().getFragments().get(0);
		ListView pages = ((PullToRefreshListView) first.getView().findViewById(R.id.order_list)).getRefreshableView();
		// Header, the one order of page 1, and the more row.
		waitFor(() -> pages.getCount() == 3); // header, order, more row
		paged.findViewById(R.id.order_edit).performClick();
		// In edit mode the more row is not an order, so clicking it selects nothing.
		shadowOf(pages).performItemClick(2);
		assertEquals("删除", ((TextView) first.getView().findViewById(R.id.delete)).getText().toString());
		// Two scroll events at the end of the list, back to back.
		shadowOf(pages).getOnScrollListener().onScroll(pages, 0, 3, 3);
		shadowOf(pages).getOnScrollListener().onScroll(pages, 0, 3, 3);
		waitFor(() -> pages.getCount() > 3);
		// All loads are done before the count, so a second fetch could not still be running.
		ShopTestSupport.awaitBackgroundTasks();
		// Four rows: a second fetch of page 2 would have given more.
		assertEquals(4, pages.getCount());
	}

	// Recharge amount checked; no payment list, no pay; a payment without gateway ends the busy dialog and says it is unpaid; Alipay paid opens the result, result 5, and adds to the balance.
	@Test
	public void rechargeIsConfirmedAndPaidWithAlipay() {
		login("demo");
		AccountRechargeActivity a = open(AccountRechargeActivity.class, new Intent(app, AccountRechargeActivity.class));
		// An empty amount is refused.
		a.findViewById(R.id.next).performClick();
		assertEquals("请输入正确的充值金额", toast());
		((EditText) a.findViewById(R.id.money)).setText("50");
		a.findViewById(R.id.next).performClick();
		// The confirm screen is started for a result once the recharge order is made.
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent confirmIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		AppConfig.getInstance(app).setApiAddress("http://127.0.0.1:1");
		ConfirmRechargeOrderActivity offline = open(ConfirmRechargeOrderActivity.class, confirmIntent);
		// With the server unreachable the payment list fails and the busy dialog closes.
		waitFor(() -> !loadingShown()); // the payment list failed
		offline.findViewById(R.id.pay).performClick();
		// With no payment rows there is nothing to pay with.
		assertEquals("请选择支付方式", toast());
		ShopTestSupport.pointAppAt(app);
		ConfirmRechargeOrderActivity c = open(ConfirmRechargeOrderActivity.class, confirmIntent);
		LinearLayout payments = (LinearLayout) c.findViewById(R.id.payment_list);
		// With the server back the confirm screen lists three payment methods.
		waitFor(() -> payments.getChildCount() == 3 && !loadingShown());
		assertEquals("50元", ((TextView) c.findViewById(R.id.price)).getText().toString());

		payments.getChildAt(1).performClick(); // 银联: no gateway step here, the order stays unpaid
		c.findViewById(R.id.pay).performClick();
		waitFor(() -> !loadingShown());
		// The order is made but, with no gateway step, stays unpaid and the screen stays open.
		assertEquals("下单成功，订单未支付", toast());
		assertFalse(c.isFinishing());

		payments.getChildAt(0).performClick(); // 支付宝
		i.setPaid(true);
		// The balance is read before paying so the +50 can be checked.
		double balance = ShopTestSupport.server().user("demo").optDouble("money");
		c.findViewById(R.id.pay).performClick();
		waitFor(c::isFinishing);
		// Result code 5 tells the recharge screen to finish too.
		assertEquals(5, shadowOf(c).getResultCode());
		RechargeResultActivity result = open(RechargeResultActivity.class, started(c, RechargeResultActivity.class));
		assertEquals("充值成功", ((TextView) result.findViewById(R.id.result)).getText().toString());
		assertEquals(balance + 50, ShopTestSupport.server().user("demo").optDouble("money"), 0.001);
		// Passing code 5 back makes the recharge screen finish.
		shadowOf(a).receiveResult(confirmIntent, 5, shadowOf(c).getResultIntent());
		assertTrue(a.isFinishing());
	}

	// The bill amount is checked; a method without a gateway step leaves it unpaid; paid by balance the result polls until paid and opens the order; an error ends the loading.
	@Test
	public void sellerBillPaidByBalanceShowsResultAndOrder() {
		login("demo");
		Seller seller = new Seller();
		seller.id = "1";
		seller.sellername = "老福州火锅";
		PayBillActivity a = open(PayBillActivity.class, new Intent(app, PayBillActivity.class).putExtra(X + "EXTRA_SELLER", seller));
		LinearLayout payments = (LinearLayout) a.findViewById(R.id.payment_list);
		waitFor(() -> payments.getChildCount() == 5);
		((EditText) a.findViewById(R.id.money)).setText("0");
		a.findViewById(R.id.pay).performClick();
		assertEquals("请输入正确的消费金额", toast());
		((EditText) a.findViewById(R.id.money)).setText("30");
		payments.getChildAt(2).performClick(); // 银联支付
		a.findViewById(R.id.pay).performClick();
		// The busy dialog closes after the unpaid toast.
		waitFor(() -> !loadingShown());
		assertEquals(a.getString(R.string.order_unpaid), toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// The bill just made heads the order list, still unpaid.
		assertEquals("N", DataRepository.getInstance(app).getOrders(null).orderList.listOrder.get(0).pay);
		// Balance pays at once and opens the result screen.
		payments.getChildAt(0).performClick(); // 账户余额
		a.findViewById(R.id.pay).performClick();
		waitFor(a::isFinishing);
		PaySellerPayResult result = open(PaySellerPayResult.class, started(a, PaySellerPayResult.class));
		TextView text = (TextView) result.findViewById(R.id.result);
		// The result screen polls the order until it is paid.
		waitFor(() -> "购买成功".equals(text.getText().toString()) && !loadingShown());
		result.findViewById(R.id.btn).performClick();
		PaySellerOrderInfo info = open(PaySellerOrderInfo.class, started(result, PaySellerOrderInfo.class));
		waitFor(() -> info.findViewById(R.id.layout_root).getVisibility() == View.VISIBLE);
		assertEquals("￥30", ((TextView) info.findViewById(R.id.price)).getText().toString());
		assertEquals("老福州火锅", ((TextView) info.findViewById(R.id.branch_name)).getText().toString());

		// An order id the server does not know.
		Intent unknown = new Intent(app, PaySellerPayResult.class).putExtra(X + "ORDER", new Order("no-such-order"))
				.putExtra(X + "EXTRA_SELLER", seller);
		PaySellerPayResult failed = open(PaySellerPayResult.class, unknown);
		// An error on that order still has to end the loading dialog.
		waitFor(() -> !loadingShown());
		assertEquals("支付成功", ((TextView) failed.findViewById(R.id.result)).getText().toString());
	}

	// The coupon list opens a coupon whose QR code holds number#password; sending it needs an SMS app.
	@Test
	public void couponShowsQrCodeAndIsSentBySms() throws Exception {
		login("demo");
		MyCouponListActivity a = open(MyCouponListActivity.class, new Intent(app, MyCouponListActivity.class));
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
		// More than one row: the pull header plus at least one coupon.
		waitFor(() -> lv.getCount() > 1);
		shadowOf(lv).performItemClick(1);
		Intent info = started(a, CouponInfoActivity.class);
		Coupon coupon = (Coupon) info.getSerializableExtra(X + "EXTRA_COUPON");
		CouponInfoActivity c = open(CouponInfoActivity.class, info);
		Bitmap qr = ((BitmapDrawable) ((ImageView) c.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
		// Copies the QR bitmap's pixels so ZXing can decode them: luminance source, binarizer,
		// then QRCodeReader.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		// The code holds the coupon number, "#", then its password.
		assertEquals(coupon.number + "#" + coupon.password, text);

		c.findViewById(R.id.base_title_right).performClick();
		SendCouponNum send = open(SendCouponNum.class, started(c, SendCouponNum.class));
		send.findViewById(R.id.btn).performClick();
		// With no app able to take the SMS Intent, the screen only toasts.
		assertEquals("未发现短信应用,请安装后重试", toast());
	}

	// The seller checks number and password (wrong, right, used again); the scanner hands a coupon code to the check.
	@Test
	public void sellerVerifiesCouponByHandAndByScan() {
		login("demo"); // also the user of seller 1, whose deal 102 is bought here
		// Two of deal 102 give two coupons once the order is marked paid on the server.
		String orderId = putOrder("102", 2, "2");
		assertTrue(ShopTestSupport.server().markPaid(orderId));
		List<Coupon> mine = new ArrayList<Coupon>();
		// Only the coupons of this order are kept; other orders may have left coupons for the same
		// user.
		for (Coupon c : DataRepository.getInstance(app).getCoupons(null).couponList.listCoupon) {
			if (orderId.equals(c.orderid)) {
				mine.add(c);
			}
		}
		assertEquals(2, mine.size());
		Coupon first = mine.get(0);

		VerifyCouponActivity v = open(VerifyCouponActivity.class, new Intent(app, VerifyCouponActivity.class));
		TextView result = (TextView) v.findViewById(R.id.result);
		((EditText) v.findViewById(R.id.number)).setText(first.number);
		v.findViewById(R.id.verify).performClick();
		// A number without a password is refused on the client.
		assertEquals("请输入密码", toast());
		((EditText) v.findViewById(R.id.password)).setText("000000".equals(first.password) ? "111111" : "000000");
		v.findViewById(R.id.verify).performClick();
		// Error texts are looked up by key, the same way the screen shows them.
		String wrong = new ErrorMessages().lookup("coupon.password.wrong");
		waitFor(() -> ("验证失败: " + wrong).equals(result.getText().toString()));
		((EditText) v.findViewById(R.id.password)).setText(first.password);
		v.findViewById(R.id.verify).performClick();
		waitFor(() -> result.getText().toString().startsWith("验证成功"));
		// Checking the same coupon again fails because it has been used.
		v.findViewById(R.id.verify).performClick();
		waitFor(() -> result.getText().toString().equals("验证失败: " + new ErrorMessages().lookup("coupon.be.used")));

		QrScanActivity scan = open(QrScanActivity.class, new Intent(app, QrScanActivity.class));
		// Feeds a scan to the camera; text that is not a coupon code is refused.
		QrCamera.feed("http://example.com/not-a-coupon");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("无法识别的二维码", toast());
		// Text in number#password form opens the coupon check with that coupon.
		QrCamera.feed(mine.get(1).number + "#" + mine.get(1).password);
		shadowOf(Looper.getMainLooper()).idle();
		VerifyCouponActivity scanned = open(VerifyCouponActivity.class, started(scan, VerifyCouponActivity.class));
		TextView scannedResult = (TextView) scanned.findViewById(R.id.result);
		waitFor(() -> scannedResult.getText().toString().startsWith("验证成功"));
	}

	// The cart needs a login; the company's default_cart shows the My tab's cart row, which lists the deals with the total.
	@Test
	public void cartListsDealsOfLoggedInUser() {
		// Token but no login, so the cart load fails with the not-logged-in message.
		token();
		open(CartListActivity.class, new Intent(app, CartListActivity.class));
		waitFor(() -> !loadingShown());
		assertEquals(new ErrorMessages().lookup("client.login.no"), toast());

		login("demo");
		// cartFlag is static; clearing it lets the wait see the value of this company load.
		AppConfig.cartFlag = null;
		app.getCompany(); // loads the company
		waitFor(() -> AppConfig.cartFlag != null);
		MyActivity_ my = open(MyActivity_.class, new Intent(app, MyActivity_.class));
		// The cart row shows only when the company turns the cart on.
		assertEquals(View.VISIBLE, my.findViewById(R.id.group_cart_container).getVisibility());
		my.findViewById(R.id.group_cart_container).performClick();
		CartListActivity a = open(CartListActivity.class, started(my, CartListActivity.class));
		// Two rows, one per deal in the cart.
		waitFor(() -> ((ListView) a.findViewById(R.id.list)).getCount() == 2);
		assertEquals("合计: ￥138.3", ((TextView) a.findViewById(R.id.total)).getText().toString());
	}
}
