/*
 * Drives the user-centre screen. It switches between logged-in and logged-out layouts from the
 * cached account, shows counts, balance and score, and sends taps on menu rows to other screens or
 * web pages. The cached account is rendered at once by updateUserState; AccountLoadTask then
 * fetches fresh data, and showAccountResult fills the counts and calls showLoadedState to swap
 * progress bars for numbers. Favourites saved while logged out live in DataCache under one key;
 * after a successful result syncDeals uploads each one through DealSyncTask, and failed uploads
 * are put back into the cache. A token-error broadcast, registered in onCreate and removed in
 * onDestroy, triggers refreshAccount.
 */
package net.teldemex.tg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.config.AppConfig;
import net.teldemex.tg.common.cache.DataCache;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.cart.CartListActivity;
import net.teldemex.tg.function.game.shake.ShakeRedActivity;
import net.teldemex.tg.function.order.OrderListTabActivity;
import net.teldemex.tg.function.verify.VerifyCouponActivity;
import net.teldemex.tg.function.yungou.MyYungouActivity;
import net.teldemex.tg.service.datasource.AccountDataSource;
import net.teldemex.tg.service.datasource.OnlyResultDataSource;
import net.teldemex.tg.service.model.Account;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@EActivity
public class MyActivity extends BaseActivity {

	@ViewById(R.id.group_sign_container)
	LinearLayout signContainer;
	@ViewById(R.id.group_scoremall_container)
	LinearLayout scoreMallContainer;

	/**
	 * Created and registered in onCreate and unregistered in onDestroy; the two calls must stay
	 * paired, since unregistering a receiver that was never registered throws.
	 */
	TokenErrorReceiver tokenErrorReceiver = null;
	/**
	 * Built once in initViews and reused by SignInTask for every sign-in message.
	 * setCancelable(false) means only its positive button closes it.
	 */
	AlertDialog alertDialog;

	@ViewById(R.id.login)
	Button loginButton;

	@ViewById(R.id.has_not_login_container)
	LinearLayout notLoginContainer;

	@ViewById(R.id.logined_container)
	LinearLayout loggedInContainer;

	@ViewById(R.id.group_my_seller)
	LinearLayout mySellerContainer;

	@ViewById(R.id.seller_receipt)
	View sellerReceipt;

	@ViewById(R.id.seller_features)
	View sellerFeatures;

	@ViewById(R.id.username)
	TextView username;

	@ViewById(R.id.balance)
	TextView balance;

	/**
	 * Declared without an id; the binding in MyActivity_ resolves it to R.id.score_text.
	 */
	@ViewById
	TextView scoreText;

	@ViewById(R.id.coupon)
	LinearLayout coupon;

	@ViewById(R.id.coupon_count_container)
	FrameLayout couponCountContainer;

	@ViewById(R.id.coupon_progress)
	ProgressBar couponProgress;

	@ViewById(R.id.favorite_container)
	LinearLayout favoriteContainer;

	@ViewById(R.id.favorite_count)
	TextView favoriteCount;

	@ViewById(R.id.coupon_count)
	TextView couponCount;

	@ViewById(R.id.favorite_progress)
	ProgressBar favoriteProgress;

	@ViewById(R.id.paid_order_count)
	TextView paidOrderCount;

	@ViewById(R.id.qr_scanning)
	LinearLayout qrScanning;

	@ViewById(R.id.wap_scanning)
	LinearLayout wapScanning;

	@ViewById(R.id.group_order_container)
	LinearLayout orderContainer;

	@ViewById(R.id.group_cart_container)
	LinearLayout cartContainer;

	@ViewById(R.id.lottery)
	LinearLayout lottery;

	@ViewById(R.id.lottery_count)
	TextView lotteryCount;

	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.fragment_user_main);
		setTitleText(R.string.menu_user);
		tokenErrorReceiver = new TokenErrorReceiver();

		IntentFilter filter = new IntentFilter();
		// Only this action is subscribed; TokenErrorReceiver checks the action again before
		// acting.
		filter.addAction("net.teldemex.tg.action.ACTION_TOKEN_ERROR");
		this.registerReceiver(tokenErrorReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tokenErrorReceiver != null) {
			this.unregisterReceiver(tokenErrorReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; onPause ends it, so the two must stay
		// paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Renders from the local cache first. Only when an account is cached does it start a network
	 * load, which later overwrites the counts. With no account, the logged-out view stays as
	 * rendered.
	 */
	public void refreshAccount() {
		updateUserState();
		if (AccountCache.hasAccount(this)) {
			new AccountLoadTask().execute();
		}

	}

	/**
	 * Runs after MyActivity_ has bound every view field, so the fields used here are already
	 * assigned.
	 */
	@AfterViews
	void initViews() {

		if ("1".equals("0")) {
			sellerReceipt.setVisibility(View.GONE);
		}

		if ("1".equals("0")) {
			findViewById(R.id.group_my_score).setVisibility(View.GONE);
		}

		if ("1".equals("0")) {
			findViewById(R.id.group_shank_container).setVisibility(View.GONE);
		}

		if ("1".equals("0")) {
			sellerFeatures.setVisibility(View.GONE);
		}

		// The cart row is made visible only when AppConfig.cartFlag is exactly "1"; null or any
		// other value leaves its layout visibility as it is.
		if ("1" != null && "1".equals("1")
				&& AppConfig.cartFlag != null && AppConfig.cartFlag.equals("1")) {

			cartContainer.setVisibility(View.VISIBLE);

		}

		alertDialog = new AlertDialog.Builder(MyActivity.this)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						// The listener reads the field, which is assigned by the time any click
						// can reach it.
						alertDialog.cancel();

					}
				}).create();

		// First render of the login state, done once the dialog and the visibility rules above are
		// in place.
		updateUserState();
	}

	/**
	 * Returns true after opening the login screen when no account is cached, so the caller stops;
	 * false means an account exists.
	 */
	private boolean redirectIfNotLoggedIn() {
		if (!AccountCache.hasAccount(this)) {
			CommonUtils.startLogin(this);
			return true;
		}
		return false;
	}

	/**
	 * Reads only the local cache and makes no network call. When logged in, the seller section
	 * shows if role_type is "seller" or role_id is "6". Count views are hidden and progress bars
	 * shown until showLoadedState swaps them back. When logged out, the favourite count shows how
	 * many favourites are cached locally; for example, three cached deals show "3".
	 */
	private void updateUserState() {
		Account account = AccountCache.getAccount(this);
		if (AccountCache.hasAccount(this)) {

			if ((account.role_type != null && account.role_type.equals("seller"))
					|| (account.role_id != null && account.role_id
							.equals("6"))) {
				mySellerContainer.setVisibility(View.VISIBLE);
			} else {
				mySellerContainer.setVisibility(View.GONE);
			}

			couponProgress.setVisibility(View.VISIBLE);
			favoriteProgress.setVisibility(View.VISIBLE);

			favoriteCount.setVisibility(View.GONE);
			couponCount.setVisibility(View.GONE);
			couponCountContainer.setVisibility(View.VISIBLE);

			username.setText(account.name);

			// The level icon is set only when a level is present, so a null level leaves any
			// earlier icon in place.
			if (account.level != null) {
				setLevelIcon(account.level);
			}
			CommonUtils.setHighlightText(
					this,
					balance,
					String.format(getResources().getString(
							R.string.account_balance), CommonUtils
							.formatNumber(account.money)), CommonUtils
							.formatNumber(account.money));

			// With null scores the score line is not touched and may keep older text.
			if (account.scores != null) {
				CommonUtils.setHighlightText(
						this,
						scoreText,
						String.format(getResources().getString(
								R.string.account_score),
								CommonUtils.formatNumber(account.scores)),
						CommonUtils.formatNumber(account.scores));
			}

			loggedInContainer.setVisibility(View.VISIBLE);
			notLoginContainer.setVisibility(View.GONE);
			// The paid-order count is hidden in both branches; only showLoadedState reveals it.
			paidOrderCount.setVisibility(View.GONE);

		} else {
			favoriteCount.setText(getCachedDeals().listDeal.size() + "");

			mySellerContainer.setVisibility(View.GONE);
			notLoginContainer.setVisibility(View.VISIBLE);
			loggedInContainer.setVisibility(View.GONE);

			couponCountContainer.setVisibility(View.GONE);
			favoriteProgress.setVisibility(View.INVISIBLE);
			paidOrderCount.setVisibility(View.GONE);
			lotteryCount.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	private void setLevelIcon(int level) {
		username.setCompoundDrawablesWithIntrinsicBounds(
				0,
				0,
				getResources().getIdentifier("ic_user_lv" + level, "drawable",
						getPackageName()), 0);
	}

	@Click(R.id.login)
	void onLoginClick() {
		CommonUtils.startLogin(this);
	}

	@Click(R.id.favorite_container)
	void onFavoritesClick() {
		CommonUtils.openFavorites(this);
	}

	/**
	 * Every row listed here needs a login. With no cached account, the login screen opens and no
	 * branch below runs.
	 */
	@Click({ R.id.coupon, R.id.logined_container, R.id.group_order_container,
			R.id.group_scoremall_container, R.id.lottery, R.id.group_shank_container,
			R.id.wap_scanning, R.id.group_sign_container, R.id.seller_receipt,
			R.id.yungou_container, R.id.qr_scanning, R.id.group_cart_container,
			R.id.seller_features })
	public void myClick(View view) {

		if (redirectIfNotLoggedIn()) {
			return;
		}

		switch (view.getId()) {
		case R.id.logined_container:
			CommonUtils.openAccount(this);
			break;
		case R.id.group_order_container:
			CommonUtils.launch(this, OrderListTabActivity.class);
			break;
		case R.id.lottery:
			CommonUtils.openLottery(this);
			break;
		case R.id.coupon:
			CommonUtils.openCoupons(this);
			break;
		case R.id.group_cart_container:

			startActivity(new Intent(this, CartListActivity.class));

			break;

		case R.id.group_shank_container:

			CommonUtils.launch(this, ShakeRedActivity.class);

			break;

		case R.id.group_sign_container:
			// The posted id comes from the cached account, which the redirect check above
			// guarantees exists.
			SignInTask signInTask = new SignInTask();

			List<NameValuePair> signInArray = new ArrayList<NameValuePair>();
			signInArray.add(new BasicNameValuePair("id", AccountCache.getAccount(this).id));

			signInTask.execute(signInArray);

			break;
		case R.id.group_scoremall_container:
			// The score mall, seller receipt and seller features rows all open GeneralWebView with
			// a title extra and a URL extra. Each URL ends with the current session token from
			// DataRepository, so the page opens for the logged-in user.
			Intent scoreMallIntent = new Intent(this, GeneralWebView.class);
			scoreMallIntent.putExtra(
					"net.teldemex.tg.intent.extra.EXTRA_TITLE",
					getString(R.string.score_mall));

			scoreMallIntent.putExtra(
					"net.teldemex.tg.intent.extra.EXTRA_URL",
					"https://www.shop.example/"
							+ "index.php"
							+ "?mod=creditmall"
							+ "&code=goods"
							+ "&op=list"
							+ "&3g=1"
							+ "&appcode="
							+ "YOUR_APP_CODE"
							+ "&token="
							+ DataRepository.getInstance(this).getToken());

			startActivity(scoreMallIntent);
			break;
		case R.id.wap_scanning:
			CommonUtils.launch(this, VerifyCouponActivity.class);
			break;
		case R.id.seller_receipt:

			Intent receiptIntent = new Intent(this, GeneralWebView.class);
			receiptIntent.putExtra(
					"net.teldemex.tg.intent.extra.EXTRA_TITLE",
					getResources().getString(R.string.seller_receipt));

			receiptIntent.putExtra(
					"net.teldemex.tg.intent.extra.EXTRA_URL",
					"https://www.shop.example/"
							+ "index.php"
							+ "?mod=wap"
							+ "&code=proceeds"
							+ "&appcode="
							+ "YOUR_APP_CODE"
							+ "&token="
							+ DataRepository.getInstance(this).getToken());

			startActivity(receiptIntent);

			break;
		case R.id.seller_features:

			Intent featuresIntent = new Intent(this, GeneralWebView.class);

			featuresIntent.putExtra(
					"net.teldemex.tg.intent.extra.EXTRA_TITLE",
					getString(R.string.seller_features));

			featuresIntent.putExtra(
					"net.teldemex.tg.intent.extra.EXTRA_URL",
					"https://www.shop.example/"
							+ "m.php"
							+ "?mod=seller"
							+ "&code=h5_seller_ckticket"
							+ "&appcode="
							+ "YOUR_APP_CODE"
							+ "&token="
							+ DataRepository.getInstance(this).getToken());

			startActivity(featuresIntent);

			break;
		case R.id.qr_scanning:
			CommonUtils.openQrScanner(this);
			break;
		case R.id.yungou_container:
			CommonUtils.launch(this, MyYungouActivity.class);
			break;
		default:
			break;
		}
	}

	@Click(R.id.more)
	void onMoreClick() {
		startActivity(new Intent(this, MoreActivity.class));
	}

	/**
	 * Branches on resultCode alone; requestCode is not read. RESULT_OK with an account uploads
	 * offline favourites and reloads the account, and RESULT_OK without one only re-renders.
	 * Result code 5 runs refreshAccount.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (AccountCache.hasAccount(this)) {
				syncDeals(); // the uploads run before the account load, so its counts include them
				new AccountLoadTask().execute();
			} else {
				updateUserState();
			}

			break;
		case 5:
			refreshAccount();
			break;
		default:
			break;
		}
	}

	/**
	 * Re-renders first, then starts one DealSyncTask per cached favourite, each posting that
	 * deal's id as "pid", and then clears the cache. The clear runs on the main thread before any
	 * task's onPostExecute can run, so failed deals re-added there survive. For example, with 3
	 * cached deals where 1 upload fails, the cache ends holding 1 deal.
	 */
	private void syncDeals() {
		updateUserState();
		if (getCachedDeals().listDeal.size() > 0) {
			for (int i = 0; i < getCachedDeals().listDeal.size(); i++) {
				List<NameValuePair> dealsArray = new ArrayList<NameValuePair>();

				dealsArray.add(new BasicNameValuePair("pid", getCachedDeals().listDeal.get(i).id));

				new DealSyncTask(getCachedDeals().listDeal.get(i)).execute(dealsArray);
			}
			clearDealCache();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonUtils.confirmExit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reacts to the token-error broadcast by re-rendering and, if an account is still cached,
	 * reloading it.
	 */
	class TokenErrorReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("net.teldemex.tg.action.ACTION_TOKEN_ERROR")) {
				refreshAccount();
			}
		}
	}

	/**
	 * Keeps the deal it uploads so a failed upload can put that same deal back into the cache.
	 */
	class DealSyncTask extends AsyncTask<List<NameValuePair>, Void, String> {
		private OnlyResultDataSource dealResult;
		private Deal deal;

		DealSyncTask(Deal deal) {
			this.deal = deal;
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return submitDeal(params);
		}

		// a favourite that was not uploaded goes back to the cache, for the next login
		protected void onPostExecute(String status) {
			if (!status.equals("ok")) {
				DealList deals = getCachedDeals();
				deals.listDeal.add(deal);
				DataCache.getInstance(MyActivity.this).put("DataCache.collection", deals);
			}
		}

		/**
		 * Sends the first parameter list, or null when none was passed, and returns the server's
		 * result code.
		 */
		protected String submitDeal(List<NameValuePair>... params) {
			List<NameValuePair> postArray = params.length > 0 ? params[0]
					: null;
			dealResult = DataRepository.getInstance(MyActivity.this)
					.addFavorite(postArray);
			return dealResult.code;
		}

	}

	/**
	 * Shows a loading message before the request. On code "ok" the server's result text appears in
	 * the shared dialog; any other code shows a toast for the mapped errcode. Cancelling also
	 * hides the loading message.
	 */
	class SignInTask extends AsyncTask<List<NameValuePair>, Void, String> {
		private OnlyResultDataSource signInResult;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return requestSignIn(params);
		}

		protected void onPostExecute(String status) {
			showSignInResult(status);
		}

		protected void onPreExecute() {
			showLoading("正在签到请稍后");
		}

		@Override
		protected void onCancelled() {

			hideLoading();

		}

		protected String requestSignIn(List<NameValuePair>... params) {
			List<NameValuePair> postArray = params.length > 0 ? params[0]
					: null;
			// Calls signIn on the DataRepository in the common.api package, not on the imported
			// one.
			signInResult = net.teldemex.tg.common.api.DataRepository
					.getInstance(MyActivity.this).signIn(postArray);
			return signInResult.code;
		}

		protected void showSignInResult(String status) {
			if (status.equals("ok")) {
				hideLoading();
				alertDialog.setMessage(signInResult.result);
				alertDialog.show();
			} else {
				hideLoading();
				ErrorMessages em = new ErrorMessages();
				CommonUtils.showToast(MyActivity.this,
						em.lookup(signInResult.errcode));

			}
		}
	};

	/**
	 * Fetches the account in the background. On the main thread it stores the account, fills every
	 * count, and always finishes with showLoadedState.
	 */
	class AccountLoadTask extends AsyncTask<Void, Void, String> {
		private AccountDataSource accountResult;

		@Override
		protected String doInBackground(Void... params) {
			return requestAccount(params);
		}

		protected void onPostExecute(String status) {
			showAccountResult(status);
		}

		protected String requestAccount(Void... params) {
			accountResult = DataRepository.getInstance(MyActivity.this)
					.getAccountDataSource();
			return accountResult.code;
		}

		@Override
		protected void onCancelled() {

			showLoadedState();

		}

		protected void showAccountResult(String status) {
			if (status.equals("ok") && accountResult.account != null) {
				// An account id of "-1" clears the session, the cached account and
				// LoginActivity.qqAuth when it is set, then re-renders. Because no account
				// remains, the closing refreshAccount starts no further load, so this path cannot
				// loop.
				if (accountResult.account.id.equals("-1")) {
					CommonUtils.showToast(MyActivity.this, "账号信息已失效,请重新登陆");
					DataRepository.getInstance(MyActivity.this)
							.clearSession();
					AccountCache.clearAccount();
					if (LoginActivity.qqAuth != null)
						LoginActivity.qqAuth
								.logout(MyActivity.this);
					syncDeals();
					showLoadedState();
					refreshAccount();
					return;
				}
				// Stores the account both in the repository and in AccountCache, so later calls to
				// updateUserState render the fresh values.
				DataRepository.getInstance(MyActivity.this).setAccount(
						accountResult.account);
				AccountCache.setAccount(accountResult.account);
				lotteryCount.setText(accountResult.account.prizesnum + "");
				couponCount.setText(accountResult.account.coupons + "");
				// Shows paid and unpaid orders as one number; yespay 2 and nopay 1 display "3".
				paidOrderCount.setText((accountResult.account.yespay +
						accountResult.account.nopay) + "");
				favoriteCount.setText(accountResult.account.favorites + "");

				CommonUtils.setHighlightText(
						MyActivity.this,
						balance,
						String.format(
								getResources().getString(
										R.string.account_balance),
								CommonUtils.formatNumber(accountResult.account.money)),
						CommonUtils.formatNumber(accountResult.account.money));

				CommonUtils.setHighlightText(
						MyActivity.this,
						scoreText,
						String.format(
								getResources().getString(
										R.string.account_score),
								CommonUtils.formatNumber(accountResult.account.scores)),
						CommonUtils.formatNumber(accountResult.account.scores));
			} else {
				ErrorMessages em = new ErrorMessages();
				CommonUtils.showToast(MyActivity.this,
						em.lookup(accountResult.errcode), Toast.LENGTH_SHORT);
			}

			// Runs on both success and failure, so the progress bars never stay on screen after a
			// load.
			showLoadedState();
		}
	};

	/**
	 * Returns the cached favourites, or a new empty DealList when nothing is cached, so it never
	 * returns null.
	 */
	private DealList getCachedDeals() {
		DealList deals = null;

		if ("DataCache.collection" != null && !TextUtils
				.isEmpty("DataCache.collection")) {
			deals = (DealList) DataCache.getInstance(this).get("DataCache.collection");
		}
		return deals == null ? new DealList() : deals;
	}

	private void clearDealCache() {
		DataCache.getInstance(this).remove(
				"DataCache.collection");
	}

	/**
	 * Reveals the counts and hides the progress bars. This is the only place lotteryCount and
	 * paidOrderCount are made visible.
	 */
	private void showLoadedState() {
		lotteryCount.setVisibility(View.VISIBLE);
		couponProgress.setVisibility(View.GONE);
		favoriteProgress.setVisibility(View.GONE);
		couponCount.setVisibility(View.VISIBLE);
		paidOrderCount.setVisibility(View.VISIBLE);
		favoriteCount.setVisibility(View.VISIBLE);
	}
}
