/*
 * Shows the signed-in account's name, bound phone and balance, and sends taps to the password,
 * phone-binding, address, recharge, withdraw and bill pages. onCreate wires the views and fills
 * them from the in-memory AccountCache. Each onResume then starts AccountLoadTask, which fetches
 * the account in the background, stores it in both DataRepository and AccountCache, and redraws
 * the balance. The logout button runs LogoutTask, which on success clears the session and cache
 * and finishes with RESULT_OK, while a back press finishes with result code 5. The progressDialog
 * built in initViews is shared by LogoutTask, so initViews has to run before any task starts.
 */
package net.teldemex.tg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.www91woju.www.R;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.account.AccountRechargeActivity;
import net.teldemex.tg.service.datasource.AccountDataSource;
import net.teldemex.tg.service.datasource.LogoutDataSource;
import net.teldemex.tg.service.model.Account;

public class MyAccountActivity extends BaseActivity {
	private TextView nameView;
	
	private TextView hasBoundPhoneView;
	
	private TextView bindPhoneView;
	
	private TextView withdrawView;
	
	private TextView rechargeView;
	
	private TextView remainMoneyView; //账户余额
	
	/**
	 * Built once in initViews and reused on every recharge tap; item indexes 0 and 1 are matched
	 * by position in RechargeChoiceListener, so reordering rechargeChoices changes which page each
	 * item opens.
	 */
	private AlertDialog rechargeDialog;

	/**
	 * Not cancelable; LogoutTask shows it in onPreExecute and cancels it on every branch of
	 * handleLogoutResult.
	 */
	private ProgressDialog progressDialog;

	private Button logoutButton;

	// 充值卡充值,其他支付方式充值
	private final static CharSequence[] rechargeChoices = { "充值卡充值","其他支付方式充值" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentLayout(R.layout.user_admin_layout_new);
		setTitleText(R.string.user_admin_label);

		// Must come before showAccountInfo, which writes into the view fields assigned here.
		initViews();

		// Fills the screen at once from cached data; a fresher balance replaces it when the
		// AccountLoadTask started in onResume completes.
		showAccountInfo();
	}

	@Override
	protected void onResume() {
		// Loading the balance here rather than in onCreate refreshes it each time the screen
		// returns to the foreground, such as after a recharge page closes.
		super.onResume();

		// Paired with the call in onPause so the analytics agent records each visit to this
		// screen.
		MobclickAgent.onResume(MyAccountActivity.this);

		// 查询帐号余额
		new AccountLoadTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(MyAccountActivity.this);
	}

	/**
	 * 初始化页面元素
	 */
	private void initViews() {
		// 帐户名
		nameView = (TextView) findViewById(R.id.user_name);

		// 修改密码按钮
		findViewById(R.id.modify_password_container)
				.setOnClickListener(new PasswordClickListener());

		// 构建充值方式选择对话框
		rechargeDialog = new AlertDialog.Builder(MyAccountActivity.this)
				.setTitle(R.string.choose_operation)
				.setItems(rechargeChoices, new RechargeChoiceListener())
				.create();

		// 设置帐号是否已邦定手机号
		findViewById(R.id.modify_phone).setOnClickListener(new PhoneClickListener());
		hasBoundPhoneView = (TextView) findViewById(R.id.has_binded_phone);
		
		// 设置帐号邦定的手机号
		bindPhoneView = (TextView) findViewById(R.id.binding_phone);
		
		
		// 提现功能
		withdrawView = (TextView) findViewById(R.id.tv_withdraw);
		withdrawView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the cached money string: a value of "0" or below shows a toast, and any
				// value above zero opens the withdraw web page.
				Account account = AccountCache.getAccount(MyAccountActivity.this);
				
				// 余额不足的条件下，没有可提现的余额
				if(Double.parseDouble(account.money) <= 0) {
					CommonUtils.showToast(MyAccountActivity.this, "账户余额不足，无法提现");
				}else {
					Intent intent = new Intent(MyAccountActivity.this, GeneralWebView.class);
					// The session token is read at tap time and appended as the last query
					// parameter, so the page gets whatever token is current.
					intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL", "https://www.shop.example/m.php?mod=cash&appcode=YOUR_APP_CODE&token=" + DataRepository.getInstance(MyAccountActivity.this).getToken());
					intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", "账户提现");
					startActivity(intent);	
				}
			}
		});
		
		
		// 账户明细
		findViewById(R.id.ll_account_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccountActivity.this, GeneralWebView.class);
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL", "https://www.shop.example/m.php?mod=me&code=bill&appcode=YOUR_APP_CODE&token=" + DataRepository.getInstance(MyAccountActivity.this).getToken());
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", "账户明细    ");
				startActivity(intent);				
			}
		});

		// 充值按钮
		rechargeView = (TextView) findViewById(R.id.tv_recharge);
		rechargeView.setOnClickListener(new View.OnClickListener() {

			/*
			 * (non-Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View view) {
				
				// Opens the prebuilt chooser; the actual navigation happens in
				// RechargeChoiceListener.
				rechargeDialog.show();
			}
		});

		// 账户余额
		remainMoneyView = (TextView) findViewById(R.id.account_remain_money);

		// 收货地址按钮
		findViewById(R.id.manage_consignee_address_container)
				.setOnClickListener(new AddressClickListener());

		// 注销按钮
		logoutButton = (Button) findViewById(R.id.logout);
		logoutButton.setOnClickListener(new LogoutClickListener());
		
		// With setCancelable(false) the back key cannot dismiss the dialog while logout is in
		// progress.
		progressDialog = new ProgressDialog(MyAccountActivity.this);
		progressDialog.setCancelable(false);
		
		
	}

	/**
	 * 显示帐户信息
	 */
	private void showAccountInfo() {
		// When no account is cached, every view keeps its layout default.
		Account account = AccountCache.getAccount(MyAccountActivity.this);
		if (account != null) {
			// 显示帐户名
			nameView.setText(account.name);
			
			// 显示帐户是否绑定手机
			String ph = account.phone;
			// Only the not-bound text is set here; when a phone exists, hasBoundPhoneView keeps
			// its layout text and bindPhoneView shows the formatted number.
			if( account.phone == null ){
				hasBoundPhoneView.setText(getString(R.string.user_admin_not_binded_phone));
			}
			
			if( account.phone != null){
				bindPhoneView.setText(CommonUtils.formatPhone(ph));
			}
			
			// 显示帐户余额
			TextView remainView = (TextView)findViewById(R.id.account_remain_money);
			remainView.setText(CommonUtils.formatNumber(account.money) + "元");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked. Any screen started from here that returns RESULT_OK
		// refreshes the phone rows from AccountCache, and all other results are ignored.
		switch (resultCode) {
		case RESULT_OK: {
			Account account = AccountCache.getAccount(MyAccountActivity.this);
			if (account.phone != null) {
				hasBoundPhoneView.setText(getString(R.string.user_admin_binded_phone));
				bindPhoneView.setText(CommonUtils.formatPhone(account.phone));
			} 
			break;
		}
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see net.teldemex.tg.BaseActivity#onKeyBack(int)
	 */
	@Override
	protected void onKeyBack(int keyCode) {
		// Finishing with result code 5 sets a back exit apart from a logout, which finishes with
		// RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(5, new Intent(MyAccountActivity.this,
					MyActivity.class));
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		// Only the ACTION_DOWN of the back key is consumed here; every other key event goes to the
		// superclass, and its return value is passed through.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(5, new Intent(MyAccountActivity.this,
					MyActivity.class));
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 充值方式选择对话框的单击事件监听器实现类
	 *
	 * 
	 */
	class RechargeChoiceListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int choiceIndex) {
			// Indexes follow the order of rechargeChoices: 0 opens the recharge-card web page with
			// the current token, and 1 opens AccountRechargeActivity.
			switch (choiceIndex) {
			case 0: { //充值卡充值
				Intent intent = new Intent(MyAccountActivity.this, GeneralWebView.class);
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL",
						"https://www.shop.example/index.php?mod=wap&code=recharge&appcode=YOUR_APP_CODE&token=" + DataRepository.getInstance(MyAccountActivity.this).getToken());
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", "充值卡充值");
				startActivity(intent);				
				
				break;
			}

			// 进入充值页面
			case 1:					
				Intent intent = new Intent(MyAccountActivity.this, AccountRechargeActivity.class);
				startActivity(intent);							
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * 收货地址按钮的单击事件监听器实现类
	 *
	 */
	class AddressClickListener implements android.view.View.OnClickListener {

		/*
		 * (non-Javadoc)
		 * @see
		 * android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View view) {

			CommonUtils.openConsigneeManager(MyAccountActivity.this, null, 1);
		}

	};
	/**
	 * 绑定手机按钮的提交事件监听器实现类
	 *
	 */
	class PhoneClickListener implements View.OnClickListener {

		/*
		 * (non-Javadoc)
		 * @see
		 * android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View view) {
			CommonUtils.openPhoneBinding(MyAccountActivity.this);
		}

	};
	
	/**
	 * 新增的修改密码单击事件监听器
	 *
	 */
	class PasswordClickListener implements View.OnClickListener {

		/*
		 * (non-Javadoc)
		 * @see
		 * android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View view) {
			CommonUtils.openPasswordModify(MyAccountActivity.this);
		}

	};	

	/**
	 * 注销按钮的提交事件监听器实现类
	 *
	 */
	class LogoutClickListener implements android.view.View.OnClickListener {

		/*
		 * (non-Javadoc)
		 * @see
		 * android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View view) {
			// A fresh task is created per tap because an AsyncTask instance can be executed only
			// once.
			new LogoutTask(MyAccountActivity.this).execute();
		}

	};

	/**
	 * 注销异步请求任务
	 *
	 */
	class LogoutTask extends AsyncTask<Void, Integer, String> {
		/** 注销请求的结果集 */
		private LogoutDataSource logoutSource;

		/** 上下文 */
		private Context context;

		/**
		 * 构造方法
		 */
		public LogoutTask(Context ctx) {
			context = ctx;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(Void... params) {
			// Runs on a background thread; the returned code string is handed to onPostExecute on
			// the UI thread.
			return requestLogout(params);
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			handleLogoutResult(result);
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("正在登出账户...");
			progressDialog.show();
		}

		/**
		 * 注销
		 * 
		 * @return 请求结果码
		 */
		protected String requestLogout(Void... params) {
			// The data source is kept in a field so that handleLogoutResult can later read
			// logoutTime and errcode from it.
			logoutSource = DataRepository.getInstance(MyAccountActivity.this).logout();
			return logoutSource.code;
		}

		/**
		 * 处理注销结果
		 * 
		 * @param str
		 *            请求结果
		 */
		protected void handleLogoutResult(String str) {
			// Success needs both "ok" and a non-null logoutTime; an "ok" without logoutTime falls
			// through to the last branch and shows the message for errcode.
			if (str.equals("ok") && logoutSource.logoutTime != null) {
				// 清除本地Cache数据
				DataRepository.getInstance(MyAccountActivity.this).clearSession();				
				
				// 清除AccountCache数据
				AccountCache.clearAccount();
				progressDialog.cancel();
				
				//让qq帐号注销
				if(LoginActivity.qqAuth != null){
					// The static qqAuth on LoginActivity is logged out only when it was set, so a
					// non-QQ login skips this step.
					LoginActivity.qqAuth.logout(MyAccountActivity.this);
				}
				
				// 返回刷新我的界面
				setResult(RESULT_OK, new Intent(MyAccountActivity.this, MyActivity.class));
				finish();

			} else if (str.equals("server.netover")) {
				// The "server.netover" code maps to the fixed network-error string rather than an
				// errcode lookup.
				progressDialog.cancel();
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);				
			} else {
				progressDialog.cancel();
				// Any other code is turned into a message by ErrorMessages.lookup using the
				// response's errcode.
				ErrorMessages errormessage = new ErrorMessages();
				CommonUtils.showToast(context, errormessage.lookup(logoutSource.errcode), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 查询帐户余额的异步任务
	 */
	class AccountLoadTask extends AsyncTask<Void, Integer, String> {

		/** 帐户查询请求结果集 */
		private AccountDataSource accountSource;

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(Void... params) {
			return loadAccount(params);
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			applyLoadedAccount(result);
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			// Swaps the balance for a spinner while loading; applyLoadedAccount and onCancelled
			// both reverse the swap.
			remainMoneyView.setVisibility(View.INVISIBLE);
			findViewById(R.id.coupon_progress).setVisibility(View.VISIBLE);
		}

		/**
		 * 加载帐户
		 * 
		 * @return 请求结果码
		 */
		protected String loadAccount(Void... params) {
			accountSource = DataRepository.getInstance(MyAccountActivity.this)
					.getAccountDataSource();
			// The field keeps the whole data source so applyLoadedAccount can reach the account
			// object, not just the code.
			return accountSource.code;
		}

		/**
		 * 应用加载的帐户
		 * 
		 * @param str
		 *            请求结果码
		 */
		protected void applyLoadedAccount(String str) {
			// The spinner is hidden before the result is checked, so a failed load still restores
			// the balance view with its earlier cached text.
			findViewById(R.id.coupon_progress).setVisibility(View.GONE);
			remainMoneyView.setVisibility(View.VISIBLE);

			// On success the account is written to both the repository and AccountCache, so the
			// withdraw check and showAccountInfo later read the new money value.
			if (str.equals("ok") && accountSource.account != null) {
				// 将新查询的余额存入本地cache中
				DataRepository.getInstance(MyAccountActivity.this).setAccount(accountSource.account);
				
				// 将新查询的余额存入内存cache中
				AccountCache.setAccount(accountSource.account);

				// 将新查询的余额显示在页面中
				remainMoneyView.setText(CommonUtils.formatNumber(accountSource.account.money) + "元");
			}
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			// Restores visibility only; the balance text is left as it was before loading.
			remainMoneyView.setVisibility(View.VISIBLE);
			findViewById(R.id.coupon_progress).setVisibility(View.GONE);
		}
	}

}
