/*
 * Screen that binds a new phone number through an SMS code. Tapping get-code runs
 * GetVerifyCodeTask; on success it sets verified and sends code 0 to CountdownHandler, and
 * onCountdownTick then disables the button and counts down before enabling it again. Tapping bind
 * needs a successful code request and a non-empty code, then runs CheckSmsTask, whose success
 * stores the number as the account's lotteryphone and shows a dialog that finishes with RESULT_OK.
 * Both tasks share one progress dialog and one reusable error dialog.
 */
package net.teldemex.tg.telbind;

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
import android.widget.Toast;

import com.www91woju.www.R;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.MtEditTextWithClearButton;
import net.teldemex.tg.function.order.SubmitOrderActivity;
import net.teldemex.tg.service.datasource.CheckSmsCodeDataSource;
import net.teldemex.tg.service.datasource.GetVerifyPhoneCodeDataSource;

public class TelBingActivity extends BaseActivity implements CountdownHandler.CountdownListener {
    private MtEditTextWithClearButton newPhoneInput;
    private MtEditTextWithClearButton codeInput;
    private Button getCodeButton;
    private Button bindButton;
    private ProgressDialog progressDialog;
    private AlertDialog successDialog;
    private AlertDialog errorDialog;
    /**
     * Seconds shown on the get-code button; set to 30 at the start of each countdown and lowered
     * once per displayed tick.
     */
    private int countdown = 0;
	/**
	 * Becomes true only after a code request returns "ok"; nothing in this class sets it back to
	 * false.
	 */
	private boolean verified = false;
    /**
     * Receives the tick codes 0, 1 and 2 sent below; initViews registers this activity as its
     * listener.
     */
    private CountdownHandler handler = new CountdownHandler();
    
    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }
    
    /**
     * Post-decrement: returns the value before lowering it, so with countdown 30 the button shows
     * 30 and the field becomes 29.
     */
    public int decrementCountdown() {
        return countdown--;
    }
    
    /**
     * Peeks at the value the next decrement would leave, without changing the field.
     */
    public int remainingCountdown() {
        return countdown - 1;
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setContentLayout(R.layout.bind_mobile_phone_activity);
        super.setTitleText(R.string.bind_mobile_phone_for_the_first_time_title);
        initViews();
    }

    // 0: 开始倒计时; 1: 延时一秒后继续; 2: 刷新按钮文字
    @Override
    public void onCountdownTick(int message) {
        // Tick codes loop: 2 sends 1, and 1 sends 2 after one second, until the count runs out.
        switch(message) {
            case 0:
                setCountdown(30);
                handler.sendEmptyMessage(2);
                // Disabling the button here keeps a second code request from being sent while the
                // count runs.
                getCodeButton.setEnabled(false);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(2, 1000);
                break;
            case 2:
                // Trace: countdown 30 gives 29 > 0, so "(30)" is shown and 29 remains; the last
                // label is "(2)", after which countdown 1 gives 0 and the button is enabled again,
                // about 29 seconds after start.
                if(remainingCountdown() > 0) {
                    String btnText = "(" + String.valueOf(decrementCountdown()) + ")重新获取";
                    getCodeButton.setText(btnText);
                    handler.sendEmptyMessage(1);
                } else {
                    getCodeButton.setText("重新获取");
                    getCodeButton.setEnabled(true);
                }
                break;
        }
        
    }
    
    private void initViews() {
        handler.setListener(this);
        
        progressDialog			= new ProgressDialog(this);
        progressDialog.setCancelable(false);
        
        getCodeButton			= (Button) findViewById(R.id.get_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	// Only a minimum of 11 characters is checked here; shorter input shows the phone
            	// error toast and sends nothing.
            	if(newPhoneInput.getText().toString().length() < 11) {
            		CommonUtils.showToast(TelBingActivity.this, R.string.signup_phone_error, Toast.LENGTH_LONG);
            	}else {
            		new GetVerifyCodeTask(TelBingActivity.this).execute(new String[]{newPhoneInput.getText().toString()});
            	}
            }
        });
        
        bindButton				= (Button) findViewById(R.id.bind);
        bindButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	if(newPhoneInput.getText().toString().length() < 11) {
            		CommonUtils.showToast(TelBingActivity.this, R.string.signup_phone_error, Toast.LENGTH_LONG);
            	}else{
            		// Both the earlier successful code request and a non-empty code are needed;
            		// otherwise the user is told to request a code first.
            		if(verified && codeInput.getText().toString().length() >=1){
                		new CheckSmsTask(TelBingActivity.this).execute(new String[]{newPhoneInput.getText().toString(),codeInput.getText().toString()});
                	}else{
                		CommonUtils.showToast(TelBingActivity.this, R.string.signup_send_first, Toast.LENGTH_LONG);
                	}
            	}
            }
        });
        
        codeInput				 = (MtEditTextWithClearButton) findViewById(R.id.code);
        newPhoneInput               = (MtEditTextWithClearButton) findViewById(R.id.new_mobile_phone);

        // Built once and reused; not cancelable, so the only way out is its button, which returns
        // RESULT_OK and finishes.
        successDialog = new AlertDialog.Builder(this).setCancelable(false)
            .setMessage(getString(R.string.bind_mobile_phone_succe_msg))
            .setPositiveButton(getString(R.string.bind_mobile_phone_buy_button_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                       //返回至提交订单
                       Intent intent = new Intent(TelBingActivity.this, SubmitOrderActivity.class);
                       // The intent is only handed back as result data; setResult does not start
                       // SubmitOrderActivity.
                       setResult(RESULT_OK,intent);
                       finish();
                    }
                }).create();
        
        // Shared by both tasks: each failure sets its own title and message before showing it.
        errorDialog = new AlertDialog.Builder(this).setCancelable(false)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        errorDialog.cancel();
                    }
                }).create();
    }
    
    @Override
    protected void onKeyBack(int key) {
        if ( key == KeyEvent.KEYCODE_BACK ){
            finish();
        }
    }
    
    class CheckSmsTask extends AsyncTask<Object, Object, Object> {
        private CheckSmsCodeDataSource dataSource;
        /**
         * Default to empty strings, so checkSmsCode sends empty values if called with no params.
         */
        private String phone ="";
        private String code="";
        /**
         * The activity context passed in by the click listener, used for the repository, the cache
         * and toasts.
         */
        private Context context;
        
        public CheckSmsTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return checkSmsCode((String[])params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            showCheckResult((String)result);
        }
        
        /**
         * Runs on the main thread before doInBackground, so the shared progress dialog stays
         * visible for the whole request.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.phonebinder_bind));
            progressDialog.show();
            super.onPreExecute();
        }
        
        protected String checkSmsCode(String... params) {
            // Requires phone at index 0 and code at index 1, as the bind listener supplies them.
            if(params.length > 0) {
                phone = params[0];
                code = params[1];
            }
            dataSource = DataRepository.getInstance(context)
                                 .checkSmsCode(phone,code);
            return dataSource.code;
        }
        
        protected void showCheckResult(String result) {
            // Cancelled first so the dialog is gone in every branch.
            progressDialog.cancel();
            if(result.equals("ok")) {
                // Stores the number in lotteryphone, not phone, then hands the account back to the
                // repository.
                AccountCache.getAccount(context).lotteryphone = phone;
                DataRepository.getInstance(context).setAccount(AccountCache.getAccount(context));

                successDialog.show();
            }else if(result.equals("server.netover")) {
                CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
            } else {
                ErrorMessages errorMessages = new ErrorMessages();
                errorDialog.setTitle("绑定失败");
                errorDialog.setMessage(errorMessages.lookup(dataSource.errcode));
                errorDialog.show();
            }
        }

        /**
         * AsyncTask skips onPostExecute after cancellation, so the progress dialog is dismissed
         * here instead.
         */
        @Override
        protected void onCancelled() {
            progressDialog.cancel();
            super.onCancelled();
        }
    }
    
    class GetVerifyCodeTask extends AsyncTask<Object, Object, Object> {
        private GetVerifyPhoneCodeDataSource dataSource;
        private Context context;
        
        public GetVerifyCodeTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return fetchVerifyCode((String[])params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            showVerifyResult((String)result);
        }
        
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.phonebinder_verify));
            progressDialog.show();
            super.onPreExecute();
        }
        
        protected String fetchVerifyCode(String... params) {
        	// Stays null if no params are given; the get-code listener always passes the typed
        	// number.
        	String phone = null;
            if(params.length > 0) {
                phone = params[0];
            }
            dataSource = DataRepository.getInstance(context).getVerifyPhoneCodeDataSource(phone);
            
            return dataSource.code;
        }
        
        protected void showVerifyResult(String result) {
            progressDialog.cancel();
            if(result.equals("ok")) {
            	// Satisfies the bind button's check and starts the countdown through code 0.
            	verified = true;
                CommonUtils.showToast(context, R.string.pay_check_msg, Toast.LENGTH_LONG);
                handler.sendEmptyMessage(0);
            }else if(result.equals("server.netover")) {
                CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
            } else {
                ErrorMessages errorMessages = new ErrorMessages();
                errorDialog.setTitle("获取验证码失败");
                errorDialog.setMessage(errorMessages.lookup(dataSource.errcode));
                errorDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.cancel();
            super.onCancelled();
        }
    }
}
