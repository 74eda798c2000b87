/*
 * Signs the user in by username and password, by QQ or by WeChat, and on success saves the fetched
 * account and finishes with RESULT_OK. Each path ends in a login AsyncTask. When the server
 * answers "ok" with a login time, that task starts AccountFetchTask, which stores the account in
 * DataRepository and AccountCache. For QQ, loginWithOEM leads to requestQqUserInfo, which keeps
 * the login reply in qqLoginResponse and posts the user info to handler to build the open-login
 * parameters. For WeChat, an auth request is sent and LoginReceiver later turns the broadcast code
 * into a WeixinLoginTask.
 */
package net.teldemex.tg;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.MtAutoCompleteTextViewWithClearButton;
import net.teldemex.tg.common.views.MtEditTextWithClearButton;
import net.teldemex.tg.function.account.FindPasswordActivity;
import net.teldemex.tg.function.account.QuickPhoneLoginActivity;
import net.teldemex.tg.service.datasource.AccountDataSource;
import net.teldemex.tg.service.datasource.LoginDataSource;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private View weixinLoginButton;
	private ImageView qqLoginButton;
	private Button loginButton;
	private MtAutoCompleteTextViewWithClearButton usernameInput;
	private MtEditTextWithClearButton passwordInput;
	private ProgressBar progressBar;
	ProgressDialog progressDialog;
	String extraText;
	private String username;
	private String password;
	/**
	 * Read from the launching intent in onCreate.
	 */
	private Class<?> targetClass;
	
	/**
	 * Built together with the activity object, before onCreate runs; onCreate registers the app id
	 * on it before any WeChat request can be sent.
	 */
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	private LoginReceiver loginReceiver;
	
	/**
	 * Static, so every instance of this activity shares the one made by the latest onCreate;
	 * requestQqUserInfo reads it to check the session and get the token.
	 */
	public static QQAuth qqAuth;
	public Tencent tencent;
	private UserInfo qqUserInfo;
	// the QQ login reply: openid, access_token and expires_in come from it, not from the user info
	private JSONObject qqLoginResponse;
	
	// receives the QQ user info and logs in with it on the server
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Only what == 0, posted by requestQqUserInfo's listener, is handled. The token fields
			// come from qqLoginResponse, which requestQqUserInfo sets before it asks for the user
			// info.
			switch (msg.what) {
				case 0:
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					JSONObject information = (JSONObject)msg.obj;
					try {
						params.add(new BasicNameValuePair("openid", qqLoginResponse.getString("openid")));
						params.add(new BasicNameValuePair("nickname", information.getString("nickname")));
						params.add(new BasicNameValuePair("figureurl", information.getString("figureurl")));
						params.add(new BasicNameValuePair("type", "qq"));
						params.add(new BasicNameValuePair("access_token", qqLoginResponse.getString("access_token")));
						params.add(new BasicNameValuePair("expires_in", qqLoginResponse.getString("expires_in")));
						params.add(new BasicNameValuePair("client_id", "YOUR_QQ_APP_ID"));
						OpenLoginTask openLoginTask = new OpenLoginTask();
						openLoginTask.execute(params);
					} catch (JSONException e) {
						// A missing key in either JSON object ends up here before any task starts,
						// so the QQ login stops with only a toast.
						CommonUtils.showToast(LoginActivity.this, e.getMessage(),
								Toast.LENGTH_SHORT);
						progressDialog.cancel();
					}
					break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the screen content from a layout resource.
		// The resource will be inflated, adding all top-level views to the
		// screen.
		super.setContentLayout(R.layout.account_login);
		super.setTitleText(R.string.login_signin);
		super.setRightButtonText(getString(R.string.signup_signup));
		
		// May be null if the caller put no class extra in the intent.
		targetClass = (Class<?>)getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_CLAZZ");
		
		if (!"0".equals("YOUR_WX_APP_ID")) {
			wxApi.registerApp("YOUR_WX_APP_ID");
		}
		
		// tencent drives the QQ login dialog, and qqAuth holds the session that requestQqUserInfo
		// checks afterwards.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		
		// The field is null on each new instance, so each onCreate registers exactly one receiver,
		// and onDestroy removes it.
		if (loginReceiver == null) {
			loginReceiver = new LoginReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("net.teldemex.tg.action.ACTION_LOGIN_OK");
			filter.addAction("net.teldemex.tg.action.ACTION_WXLOGIN_OK");
			// Registered for the activity's whole life rather than per resume, so a WeChat code
			// broadcast that arrives while this screen is paused is still handled.
			registerReceiver(loginReceiver, filter);
		}
		initViews();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Paired with MobclickAgent.onPause so the analytics library can track the time spent on
		// this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();

		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
		}
	}
	
	private void initViews() {
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
		
		findViewById(R.id.quick_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, QuickPhoneLoginActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.find_password).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
				startActivity(intent);
			}
		});
		
		// The same view object is compared by identity in onClick to route QQ clicks.
		qqLoginButton = (ImageView) findViewById(R.id.qq_login);
		qqLoginButton.setOnClickListener(this);
		
		// "0" means no QQ app id is configured
		if ("0".equals("YOUR_QQ_APP_ID")) {
			// The shared R.id.title view is hidden when either app id is "0", not only when both
			// are.
			findViewById(R.id.title).setVisibility(View.GONE);
			qqLoginButton.setVisibility(View.GONE);
		}
		
		weixinLoginButton = findViewById(R.id.weixin_login);
		weixinLoginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// snsapi_userinfo asks WeChat for user-info access. The reply does not come back
				// here; it arrives as an ACTION_WXLOGIN_OK broadcast that LoginReceiver handles.
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo_test";
				wxApi.sendReq(req);
				
			}
		});
		// "0" means no WeChat app id is configured
		if ("0".equals("YOUR_WX_APP_ID")) {
			findViewById(R.id.title).setVisibility(View.GONE);
			weixinLoginButton.setVisibility(View.GONE);
		}
		progressBar = (ProgressBar) findViewById(R.id.login_progress);
		
		usernameInput = (MtAutoCompleteTextViewWithClearButton) findViewById(R.id.edit_username);
		passwordInput = (MtEditTextWithClearButton) findViewById(R.id.edit_password);
		
		// Not cancelable, so the user cannot dismiss it. It is shown only when a WeChat code
		// arrives, and the login tasks cancel it when they end.
		progressDialog = new ProgressDialog(LoginActivity.this);
		progressDialog.setMessage("正在为您登陆...");
		progressDialog.setCancelable(false);
	}
	
	@Override
	protected void onTopNavClick(int id) {
		if (id == NAV_BACK) {
			
			finish();
		}
		if (id == NAV_RIGHT) {
			
			CommonUtils.openSignup(LoginActivity.this);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			// The network check runs before the fields are read, so with no network the inputs are
			// left untouched.
			if (!CommonUtils.isNetworkAvailable(this)) {
				CommonUtils.showToast(LoginActivity.this, R.string.tips_no_network, Toast.LENGTH_SHORT);
				
			} else {
				username = usernameInput.getText().toString();
				password = passwordInput.getText().toString();
				// Both fields must be non-empty; a single space counts as filled.
				if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
					Toast.makeText(this, R.string.error_320, Toast.LENGTH_SHORT).show();
				} else {
					
					// The bar and the disabled button stop double submits. PasswordLoginTask or
					// AccountFetchTask restores them on failure.
					progressBar.setVisibility(View.VISIBLE);
					loginButton.setEnabled(false);
					new PasswordLoginTask()
							.execute(username, password);
				}
			}
		} else if (v == qqLoginButton) {
			
			// Only handleResult is overridden; cancel and error keep QqLoginListener's toasts.
			IUiListener loginListener = new QqLoginListener() {
				@Override
				protected void handleResult(JSONObject response) {
					if (null == response) {
						CommonUtils
								.showToast(LoginActivity.this, "返回为空，登录失败",
										Toast.LENGTH_SHORT);
						return;
					}
					JSONObject jsonResponse = response;
					// An empty JSON object "{}" is treated the same as a null reply.
					if (jsonResponse.length() == 0) {
						CommonUtils.showToast(LoginActivity.this, "返回为空，登录失败",
								Toast.LENGTH_SHORT);
						return;
					}
					
					requestQqUserInfo(jsonResponse);
				}
			};
			tencent.loginWithOEM(LoginActivity.this, "all",  loginListener,  	"10000144", 	"10000144", 	"xxxx");
		}
		
		// Runs for every clicked view, after any login handling above.
		super.onClick(v);
	}
	
	private void requestQqUserInfo(JSONObject response) {
		qqLoginResponse = response;
		// If the session is not valid, or the user info request errors or is cancelled, nothing
		// further happens and no message is shown.
		if (qqAuth != null && qqAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
					
				}
				
				@Override
				public void onComplete(final Object response) {
					// Posting through handler moves the user-info handling from the SDK callback
					// onto the thread that built the activity, where handler's looper runs.
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					handler.sendMessage(msg);
				}
				
				@Override
				public void onCancel() {
					
				}
			};
			qqUserInfo = new UserInfo(LoginActivity.this, qqAuth.getQQToken());
			qqUserInfo.getUserInfo(listener);
		}
	}
	
	/**
	 * QQ open login. The server code becomes the result, and loginSource keeps loginTime and
	 * errcode for onLoginResult.
	 */
	class OpenLoginTask extends AsyncTask<List<NameValuePair>, Void, String> {
		private LoginDataSource loginSource;
		
		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return loginWithParams(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			onLoginResult(result);
		}
		
		protected String loginWithParams(List<NameValuePair>... params) {
		
			// Calling execute() with no list sends null to the repository.
			List<NameValuePair> kvs = params.length > 0 ? params[0] : null;
			this.loginSource = DataRepository.getInstance(LoginActivity.this)
					.loginWithParams(kvs);
			return loginSource.code;
		}
		
		protected void onLoginResult(String result) {
			
			// Success needs both "ok" and a non-null loginTime; "ok" without a login time falls
			// through to the errcode toast.
			if (result.equals("ok") && loginSource.loginTime != null) {
				AccountFetchTask accountTask = new AccountFetchTask();
				accountTask.execute();
			}
			else if (result.equals("server.netover")) {
				CommonUtils
						.showToast(LoginActivity.this, R.string.error_netover,
								Toast.LENGTH_SHORT);
				progressDialog.cancel();
			}
			else {
				ErrorMessages error = new ErrorMessages();
				CommonUtils.showToast(LoginActivity.this, error
						.lookup(loginSource.errcode), Toast.LENGTH_SHORT);
				progressDialog.cancel();
			}
		}
	}
	
	/**
	 * Same flow as OpenLoginTask, but it sends the WeChat code through loginWithWechat on
	 * net.teldemex.tg.common.api.DataRepository, which is a different class from the imported
	 * api.DataRepository.
	 */
	class WeixinLoginTask extends AsyncTask<List<NameValuePair>, Void, String> {
		private LoginDataSource loginSource;
		
		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return loginWithParams(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			onLoginResult(result);
		}
		
		protected String loginWithParams(List<NameValuePair>... params) {
		
			List<NameValuePair> kvs = params.length > 0 ? params[0] : null;
			this.loginSource = net.teldemex.tg.common.api.DataRepository
					.getInstance(LoginActivity.this).loginWithWechat(kvs);
			return loginSource.code;
		}
		
		protected void onLoginResult(String result) {
			
			if (result.equals("ok") && loginSource.loginTime != null) {
				AccountFetchTask accountTask = new AccountFetchTask();
				accountTask.execute();
			}
			else if (result.equals("server.netover")) {
				CommonUtils
						.showToast(LoginActivity.this, R.string.error_netover,
								Toast.LENGTH_SHORT);
				progressDialog.cancel();
			}
			else {
				ErrorMessages error = new ErrorMessages();
				CommonUtils.showToast(LoginActivity.this, error
						.lookup(loginSource.errcode), Toast.LENGTH_SHORT);
				progressDialog.cancel();
			}
		}
	}
	
	/**
	 * Expects exactly two strings, username then password, as passed by onClick.
	 */
	class PasswordLoginTask extends AsyncTask<String, Void, String> {
		private LoginDataSource loginSource;
		
		@Override
		protected String doInBackground(String... params) {
			return loginWithPassword(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			onLoginResult(result);
		}
		
		protected String loginWithPassword(String... params) {
			this.loginSource = DataRepository.getInstance(
					LoginActivity.this)
					.login(params[0], params[1]);
			return loginSource.code;
		}
		
		protected void onLoginResult(String result) {
			// Unlike the open-login tasks, there is no separate netover branch; every failure
			// restores the bar and button and shows the errcode text.
			if (result.equals("ok") && loginSource.loginTime != null) {
				AccountFetchTask accountTask = new AccountFetchTask();
				accountTask.execute();
				
			}
			else {
				progressBar.setVisibility(View.GONE);
				loginButton.setEnabled(true);
				ErrorMessages error = new ErrorMessages();
				CommonUtils.showToast(LoginActivity.this, error
						.lookup(loginSource.errcode), Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * Runs only after a successful login and fetches the logged-in account, which decides whether
	 * the whole login succeeds.
	 */
	class AccountFetchTask extends AsyncTask<Void, Void, String> {
		private AccountDataSource accountSource;
		
		@Override
		protected String doInBackground(Void... params) {
			return fetchAccount(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			onAccountResult(result);
		}
		
		protected String fetchAccount(Void... params) {
			accountSource = DataRepository.getInstance(LoginActivity.this)
					.getAccountDataSource();
			return accountSource.code;
		}
		
		protected void onAccountResult(String result) {
			// Both a code of "ok" and a non-null account are needed; otherwise the UI is reset so
			// the user can try again.
			if (result.equals("ok") && accountSource.account != null) {
				DataRepository.getInstance(LoginActivity.this).setAccount(
						accountSource.account);
				// The account is stored both in the repository and in the static AccountCache, so
				// later reads from either see it.
				AccountCache.setAccount(accountSource.account);
				
				progressDialog.cancel();
				// The launching intent is passed back as result data, so the caller receives its
				// own extras, including the target class.
				setResult(RESULT_OK, LoginActivity.this.getIntent());
				finish();
			}
			else {
				progressDialog.cancel();
				progressBar.setVisibility(View.GONE);
				loginButton.setEnabled(true);
				ErrorMessages error = new ErrorMessages();
				CommonUtils.showToast(LoginActivity.this, error
						.lookup(accountSource.errcode), Toast.LENGTH_SHORT);
			}
		}
	}
	
	// qq login
	class QqLoginListener implements IUiListener {
		/**
		 * Does nothing by default; the QQ button's listener overrides it to check the reply.
		 */
		protected void handleResult(JSONObject response) {}
		
		public void onCancel() {
			CommonUtils.showToast(LoginActivity.this,
					"用户中途取消操作", Toast.LENGTH_LONG);
			progressDialog.cancel();
		}
		
		public void onComplete(Object response) {
			// The cast assumes the SDK always delivers a JSONObject; any other type would throw
			// here.
			handleResult((JSONObject) response);
		}
		
		public void onError(UiError e) {
			CommonUtils.showToast(LoginActivity.this,
					"QQ登陆异常:" + e.errorDetail, Toast.LENGTH_LONG);
			progressDialog.cancel();
		}
	}
	
	// login broadcasts, including the weixin login code
	class LoginReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// A login finished on another screen closes this one with RESULT_OK, without fetching
			// the account here.
			if (action.equals("net.teldemex.tg.action.ACTION_LOGIN_OK")) {
				LoginActivity.this.setResult(RESULT_OK,
						LoginActivity.this.getIntent());
				LoginActivity.this.finish();
				
			}
			else if (action.equals("net.teldemex.tg.action.ACTION_WXLOGIN_OK")) {
				String wxcode = intent
						.getStringExtra("net.teldemex.tg.intent.extra.CODE");
				// A broadcast without a code is ignored, and no dialog is shown.
				if (wxcode != null) {
					progressDialog.show();
					List<NameValuePair> kvs = new ArrayList<NameValuePair>();
					kvs.add(new BasicNameValuePair("wxcode", wxcode));
					new WeixinLoginTask().execute(kvs);
				}
			}
		}
	}
}
