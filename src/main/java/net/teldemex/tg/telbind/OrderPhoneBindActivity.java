/*
 * Screen that binds a phone number to the cached account. Clicking the bind button checks the
 * input length and starts BindPhoneTask, which shows a progress dialog, calls the repository's
 * bindPhone off the main thread, and then reads the returned code on the main thread. On success
 * the phone is written into the cached account, the account is handed back to DataRepository, and
 * the activity finishes with RESULT_OK.
 */
package net.teldemex.tg.telbind;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.www91woju.www.R;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.MyActivity;
import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.MtEditTextWithClearButton;
import net.teldemex.tg.service.datasource.SetPhoneDataSource;

public class OrderPhoneBindActivity extends BaseActivity {
    private MtEditTextWithClearButton phoneInput;
    private Button bindButton;
    private ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setContentLayout(R.layout.bing_order_phone_activity);
        super.setTitleText(R.string.bind_mobile_phone_for_the_first_time_title);
        initViews();
    }

    private void initViews() {
        phoneInput				= (MtEditTextWithClearButton) findViewById(R.id.code);
        bindButton				= (Button) findViewById(R.id.bind);
        bindButton.setOnClickListener(new BindClickListener());
        
        // Non-cancelable so the user cannot dismiss it while the request runs; every branch of
        // showBindResult cancels it.
        progressDialog			= new ProgressDialog(this);
        progressDialog.setCancelable(false);
    }
    
    
    @Override
    protected void onKeyBack(int key) {
        if ( key == KeyEvent.KEYCODE_BACK ){
            finish();
        }
    }

    class BindClickListener implements View.OnClickListener {
        public void onClick(View v) {
            String phone = phoneInput.getText().toString();
            if(phone != null) {
                // Exactly 11 characters are required: "13800000000" starts the task, while a 10-
                // or 12-character entry only shows the error toast.
                if(phone.length() == 11) {
                    BindPhoneTask bindPhoneTask = new BindPhoneTask();
                    // The String[] passed here becomes the varargs params array itself, which is
                    // why doInBackground can cast it back to String[].
                    bindPhoneTask.execute(new String[]{phone});
                } else {
                    CommonUtils.showToast(OrderPhoneBindActivity.this, R.string.signup_phone_error, Toast.LENGTH_LONG);
                }
            }
        }
    }

    class BindPhoneTask extends AsyncTask<Object, Object, Object> {
        private SetPhoneDataSource dataSource;
        /**
         * Set in the background step and read later in showBindResult, so the value saved to the
         * account is the one sent to the server.
         */
        private String phone;

        @Override
        protected Object doInBackground(Object... params) {
            return bindPhone((String[])params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            showBindResult((String)result);
        }
        
        protected String bindPhone(String... params) {
            if(params.length > 0) {
                phone = params[0];
            }
            dataSource = DataRepository.getInstance(OrderPhoneBindActivity.this).bindPhone(phone);
            return dataSource.code;
        }
        
        protected void showBindResult(String result) {
            // Result codes: "ok" means bound and "server.netover" a network failure; anything else
            // is turned into a message through dataSource.errcode.
            if(result.equals("ok")) {
                progressDialog.cancel();
                AccountCache.getAccount(OrderPhoneBindActivity.this).phone = phone;//把绑定的电话保存起来
                // Hands the updated cached account back to the repository after its phone was
                // changed.
                DataRepository.getInstance(OrderPhoneBindActivity.this).setAccount(AccountCache.getAccount(OrderPhoneBindActivity.this));
                CommonUtils.showToast(OrderPhoneBindActivity.this, "绑定成功", Toast.LENGTH_LONG);
                
                // 绑定成功后返回
                Intent intent = new Intent(OrderPhoneBindActivity.this, MyActivity.class);
                // The intent is only returned to the caller as result data; setResult does not
                // start MyActivity.
                setResult(RESULT_OK,intent);
                finish();
                
            } else if(result.equals("server.netover")) {
                progressDialog.cancel();
                CommonUtils.showToast(OrderPhoneBindActivity.this, R.string.error_netover, Toast.LENGTH_LONG);
            } else {
                progressDialog.cancel();
                
                ErrorMessages errorMessages = new ErrorMessages();
                CommonUtils.showToast(OrderPhoneBindActivity.this, errorMessages.lookup(dataSource.errcode), Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.phonebinder_bind));
            progressDialog.show();
        }
    }
}
