/*
 * Runs the phone-number sign-up screen. The user types a phone number and the captcha text, then
 * requests a verification code through SendCodeTask; success sets codeSent and starts a countdown
 * that drives the get-code button through onCountdownTick. Submitting chains three background
 * tasks: RegisterTask, then LoginTask with the same phone and password, then FetchAccountTask,
 * which stores the account, broadcasts a login-ok action and closes the screen. The flags
 * phoneValid, verifyCodeFilled and canRequestCode are shared by the two text watchers and the
 * countdown, and all three must be true for the get-code button to be enabled.
 */
package net.teldemex.tg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.api.ApiUrl;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.MtAutoCompleteTextViewWithClearButton;
import net.teldemex.tg.common.views.MtEditTextWithClearButton;
import net.teldemex.tg.function.account.EmailRegisterActivity;
import net.teldemex.tg.service.datasource.AccountDataSource;
import net.teldemex.tg.service.datasource.LoginDataSource;
import net.teldemex.tg.service.datasource.OnlyResultDataSource;
import net.teldemex.tg.service.datasource.RegisterDataSource;
import net.teldemex.tg.telbind.CountdownHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the click listener for the register button and as the countdown listener of its own
 * CountdownHandler, so both the form submission and the countdown ticks come back to this activity
 * on its thread.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, CountdownHandler.CountdownListener {
    private MtAutoCompleteTextViewWithClearButton codeInput;
    private MtEditTextWithClearButton passwordInput;
    private MtEditTextWithClearButton inviteInput;
    private MtAutoCompleteTextViewWithClearButton phoneInput;
    private Button registerButton;
    private EditText verifyCodeInput;
    private ImageView captchaImage;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    private CheckBox agreementCheckBox;
    private TextView agreementLink;
    private Button getCodeButton;
    /**
     * Only reaches this activity once initViews registers it as listener, so no countdown message
     * should be sent before then.
     */
    private CountdownHandler countdownHandler = new CountdownHandler();
    /**
     * Seconds left before another code may be requested; set to 60 when a code has been sent and
     * counted down by the tick handler.
     */
    private int countdown = 0;
    /**
     * Set only after the server accepts a code request; validateForm refuses to submit until it is
     * true.
     */
    private boolean codeSent = false;
    private boolean phoneValid = false;
    private boolean verifyCodeFilled = false;
    /**
     * Cleared when a code request succeeds and set back only when the countdown ends, so the
     * get-code button stays disabled for the whole countdown even if the inputs stay valid.
     */
    private boolean canRequestCode = true;
    private AlertDialog dialog;
    private ProgressBar progressBar;
    private TextView registerEmailLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentLayout(R.layout.account_register);
        setTitleText(getString(R.string.signup_signup));
        // The email route appears only when company data has already been loaded and its closemail
        // flag is false; with no company data it stays hidden.
        if (((TeldeMexApplication) getApplication()).getCompany() != null && !((TeldeMexApplication) getApplication()).getCompany().closemail) {
            setRightButtonText(getString(R.string.email_register));
        }
        initViews();
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    /**
     * Post-decrement: returns the value before lowering it, so the label shows the current count
     * and the field then drops by one.
     */
    public int decrementCountdown() {
        return countdown--;
    }

    /**
     * Reports one less than the stored value without changing it, so the tick handler stops while
     * the field still holds 1.
     */
    public int remainingCountdown() {
        return countdown - 1;
    }

    private void initViews() {
        registerButton = (Button) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);
        countdownHandler.setListener(this);
        imageLoader = ImageLoader.getInstance();
        // Memory and disk caching are both off, so each displayImage call for the captcha fetches
        // a new image instead of reusing the previous one.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalut_image_square)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
                .showImageOnFail(R.drawable.list_thumbnail_none_m).cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
        agreementCheckBox = (CheckBox) findViewById(R.id.user_agreement_checkbox);
        agreementLink = (TextView) findViewById(R.id.user_agreement_text_link);
        // Underline and anti-alias make the agreement text look like a link.
        agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementLink.getPaint().setAntiAlias(true);
        agreementLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the in-app web view, passing the title and page address as extras.
                Intent intent = new Intent(RegisterActivity.this, GeneralWebView.class);
                intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", RegisterActivity.this.getResources().getString(R.string.mt_user_agreement));
                intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL", ("http://www.site.example/index.php?mod=wap&code=register&op=agreement"));
                RegisterActivity.this.startActivity(intent);
            }
        });

        verifyCodeInput = (EditText) findViewById(R.id.verify_code);
        captchaImage = (ImageView) findViewById(R.id.image);
        inviteInput = (MtEditTextWithClearButton) findViewById(R.id.edit_invita);
        getCodeButton = (Button) findViewById(R.id.get_code);
        registerEmailLink = (TextView) findViewById(R.id.register);
        registerEmailLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to email sign-up replaces this screen rather than stacking on it.
                Intent intent = new Intent(RegisterActivity.this, EmailRegisterActivity.class);
                RegisterActivity.this.startActivity(intent);
                RegisterActivity.this.finish();
            }
        });

        if (((TeldeMexApplication) getApplication()).getCompany() != null && !((TeldeMexApplication) getApplication()).getCompany().closemail) {
            registerEmailLink.setVisibility(View.VISIBLE);
        }

        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the phone number together with the captcha text as seccode; the button is
                // only enabled when the phone has 11 characters and the captcha field is not
                // blank.
                SendCodeTask task = new SendCodeTask(RegisterActivity.this);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("phone", phoneInput.getText().toString()));
                params.add(new BasicNameValuePair("seccode", verifyCodeInput.getText().toString()));
                task.execute(params);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.register_progress);
        codeInput = (MtAutoCompleteTextViewWithClearButton) findViewById(R.id.edit_code);
        passwordInput = (MtEditTextWithClearButton) findViewById(R.id.edit_password);
        phoneInput = (MtAutoCompleteTextViewWithClearButton) findViewById(R.id.edit_phone);
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters after trimming, so only an 11-character phone entry makes the
                // button eligible; no digit check is done here.
                if (s != null && s.toString().trim().length() == 11) {
                    phoneValid = true;
                    // Re-checks all three flags, so typing a valid phone during the countdown
                    // still leaves the button disabled.
                    getCodeButton.setEnabled(phoneValid && canRequestCode && verifyCodeFilled);
                } else {
                    phoneValid = false;
                    getCodeButton.setEnabled(false);
                }
            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-blank captcha text counts as filled; its content is not checked here.
                if (s != null && s.toString().trim().length() > 0) {
                    verifyCodeFilled = true;
                    getCodeButton.setEnabled(phoneValid && canRequestCode && verifyCodeFilled);
                } else {
                    verifyCodeFilled = false;
                    getCodeButton.setEnabled(false);
                }
            }
        });

        // One dialog is built here and reused for every failed code request; SendCodeTask resets
        // its title and message before each show.
        dialog = new AlertDialog.Builder(this).setCancelable(false).setPositiveButton("确定", new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                RegisterActivity.this.dialog.cancel();
            }
        }).create();

        // Loads the first captcha on screen creation; tapping the image reloads it from the same
        // URL.
        imageLoader.displayImage(ApiUrl.getInstance(this).getCaptchaParams(), captchaImage, imageOptions);
        captchaImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageLoader.displayImage(ApiUrl.getInstance(RegisterActivity.this).getCaptchaParams(), captchaImage, imageOptions);
            }
        });

    }

    @Override
    protected void onTopNavClick(int action) {
        // Back closes the screen; the right button leads to email sign-up, which is only shown
        // when the company allows it.
        if (action == NAV_BACK) {
            this.finish();
        } else if (action == NAV_RIGHT) {
            startActivity(new Intent(RegisterActivity.this, EmailRegisterActivity.class));
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            // On valid input the progress bar shows and the register button is disabled until one
            // task in the chain fails or FetchAccountTask completes.
            if (validateForm()) {
                progressBar.setVisibility(View.VISIBLE);
                registerButton.setEnabled(false);
                RegisterTask task = new RegisterTask();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("phone", phoneInput.getText().toString()));
                params.add(new BasicNameValuePair("vfcode", codeInput.getText().toString()));
                params.add(new BasicNameValuePair("password", passwordInput.getText().toString()));
                // The invite input is sent as hometel and is not validated, so an empty value is
                // posted as an empty string.
                params.add(new BasicNameValuePair("hometel", inviteInput.getText().toString()));
                task.execute(params);
            }
        }
        // Runs for every click, including the register button, after the local handling.
        super.onClick(v);
    }

    /**
     * Checks in a fixed order and toasts only the first failure: blank phone, no code sent yet or
     * empty code, blank password, password shorter than 7, agreement not ticked. Returns true only
     * when every check passes.
     */
    private Boolean validateForm() {
        Boolean valid = false;
        if (phoneInput.getText() != null && !phoneInput.getText().toString().trim().equals("")) {
            if (codeSent && codeInput.getText().toString().length() >= 1) {
                if (passwordInput.getText() != null && !passwordInput.getText().toString().trim().equals("")) {
                    // Length is taken before trimming, so a password of 6 characters plus a
                    // trailing space passes this check.
                    if (passwordInput.getText().toString().length() < 7) {
                        CommonUtils.showToast(this, "密码不能少于7位！", Toast.LENGTH_SHORT);
                    } else if (!agreementCheckBox.isChecked()) {
                        CommonUtils.showToast(this, "您还没有接受用户协议", Toast.LENGTH_SHORT);
                    } else {
                        valid = true;
                    }
                } else {
                    CommonUtils.showToast(this, "密码不能为空！", Toast.LENGTH_SHORT);
                }
            } else {
                CommonUtils.showToast(this, R.string.signup_send_first, Toast.LENGTH_LONG);
            }
        } else {
            CommonUtils.showToast(this, "手机号不能为空！", Toast.LENGTH_SHORT);
        }
        return valid;
    }

    @Override
    public void onCountdownTick(int type) {
        String codeBtnText;
        // 0 starts the countdown, 1 schedules the next tick, 2 updates the button
        switch (type) {
            // Starting value 60 and an immediate update message make the first label appear at
            // once rather than after a second.
            case 0:
                setCountdown(60);
                countdownHandler.sendEmptyMessage(2);
                getCodeButton.setEnabled(false);
                break;
            case 1:
                // The one-second delay between an update and the next one sets the pace of the
                // countdown.
                countdownHandler.sendEmptyMessageDelayed(2, 1000L);
                break;
            case 2:
                // Example: after setCountdown(60) the first update sees 59 > 0, shows "(60)" and
                // leaves 59; the last one with the field at 2 shows "(2)" and leaves 1; the next
                // sees 0 and ends, so labels run from 60 down to 2.
                if (remainingCountdown() > 0) {
                    codeBtnText = "(" + String.valueOf(decrementCountdown()) + ")重新获取";
                    getCodeButton.setText(codeBtnText);
                    countdownHandler.sendEmptyMessage(1);
                } else {
                    // End of countdown: requesting is allowed again, but the button is enabled
                    // only if the phone and captcha inputs are still valid.
                    canRequestCode = true;
                    codeBtnText = "重新获取";
                    getCodeButton.setText(codeBtnText);
                    getCodeButton.setEnabled(canRequestCode && phoneValid && verifyCodeFilled);
                }
                break;
        }
    }

    /**
     * First step of the sign-up chain; only on success with a uid does it start LoginTask,
     * otherwise it restores the progress bar and button itself.
     */
    class RegisterTask extends AsyncTask<List<NameValuePair>, Void, String> {

        private RegisterDataSource registerResult;

        protected String registerAccount(List<NameValuePair>... params) {
            // A null varargs array is passed on as a null parameter list instead of failing on the
            // index.
            List<NameValuePair> param = params != null ? params[0] : null;
            // Uses the repository from the common.api package, written out in full because the
            // imported DataRepository is a different class.
            registerResult = net.teldemex.tg.common.api.DataRepository.getInstance(RegisterActivity.this).registerViaForm(param);
            return registerResult.code;
        }

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return registerAccount(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleRegisterResult(result);
        }

        protected void handleRegisterResult(String result) {
            // Both an ok code and a returned uid are required; an ok code with no uid falls into
            // the error branch.
            if (result.equals("ok") && registerResult.uid != null) {
                CommonUtils.showToast(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT);
                // Logs in with the values still in the inputs, which match what was just
                // registered since the button is disabled while the chain runs.
                String phone = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                String[] params = new String[]{phone, password};
                LoginTask loginTask = new LoginTask();
                loginTask.execute(params);
            } else {
                progressBar.setVisibility(View.GONE);
                registerButton.setEnabled(true);
                ErrorMessages errors = new ErrorMessages();
                // The error text comes from looking up the server's errcode in ErrorMessages.
                CommonUtils.showToast(RegisterActivity.this, errors.lookup(registerResult.errcode), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Last step of the chain after an automatic login: loads the account for the new session.
     */
    class FetchAccountTask extends AsyncTask<Void, Void, String> {
        private AccountDataSource accountResult;

        protected String fetchAccount(Void... params) {
            accountResult = DataRepository.getInstance(RegisterActivity.this).getAccountDataSource();
            return accountResult.code;
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchAccount(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleAccountResult(result);
        }

        protected void handleAccountResult(String result) {
            // On success the account is stored in both the repository and AccountCache before the
            // login-ok broadcast, so receivers of the broadcast can read it.
            if (result.equals("ok") && accountResult.account != null) {
                DataRepository.getInstance(RegisterActivity.this).setAccount(accountResult.account);
                AccountCache.setAccount(accountResult.account);
                Intent intent = new Intent("net.teldemex.tg.action.ACTION_LOGIN_OK");
                RegisterActivity.this.sendBroadcast(intent);
                RegisterActivity.this.finish();
            } else {
                ErrorMessages errors = new ErrorMessages();
                CommonUtils.showToast(RegisterActivity.this, errors.lookup(accountResult.errcode), Toast.LENGTH_SHORT);
            }
            // Runs on both outcomes, ending the busy state started by the register click.
            progressBar.setVisibility(View.GONE);
            registerButton.setEnabled(true);
        }
    }

    /**
     * Second step of the chain; receives phone at index 0 and password at index 1 as built by
     * RegisterTask.
     */
    class LoginTask extends AsyncTask<String, Void, String> {
        private LoginDataSource loginResult;

        protected String login(String... params) {
            loginResult = DataRepository.getInstance(RegisterActivity.this).login(params[0], params[1]);
            return loginResult.code;
        }

        @Override
        protected String doInBackground(String... params) {
            return login(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleLoginResult(result);
        }

        protected void handleLoginResult(String result) {
            // Success requires a login time in the result as well as an ok code.
            if (result.equals("ok") && loginResult.loginTime != null) {//注册成功后自动登录
                FetchAccountTask task = new FetchAccountTask();
                task.execute();
            } else {
                ErrorMessages errors = new ErrorMessages();
                CommonUtils.showToast(RegisterActivity.this, errors.lookup(loginResult.errcode), Toast.LENGTH_SHORT);
                progressBar.setVisibility(View.GONE);
                registerButton.setEnabled(true);
            }
        }
    }

    /**
     * Requests a verification code; holds the context it was created with for the repository and
     * toasts.
     */
    class SendCodeTask extends AsyncTask<List<NameValuePair>, Void, String> {
        private OnlyResultDataSource codeResult;
        private Context context;

        public SendCodeTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // A loading indicator covers the request until handleCodeResult or onCancelled hides
            // it.
            RegisterActivity.this.showLoading(RegisterActivity.this.getString(R.string.phonebinder_verify));
            super.onPreExecute();
        }

        protected String requestCode(List<NameValuePair>... params) {
            List<NameValuePair> param = params != null ? params[0] : null;
            codeResult = net.teldemex.tg.common.api.DataRepository.getInstance(context).sendVerifyCode(param);
            return codeResult.code;
        }

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return requestCode(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleCodeResult(result);
        }

        protected void handleCodeResult(String result) {
            // Hidden first so that every outcome below leaves no loading indicator on screen.
            hideLoading();
            if (result.equals("ok")) {
                // Marks the code as sent, blocks new requests and starts the countdown by sending
                // message 0 to the handler.
                codeSent = true;
                canRequestCode = false;
                CommonUtils.showToast(context, R.string.pay_check_msg, Toast.LENGTH_LONG);
                countdownHandler.sendEmptyMessage(0);
            } else if (result.equals("server.netover")) {
                CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
            } else {
                ErrorMessages errors = new ErrorMessages();
                // Any other result shows the shared dialog with text looked up from the returned
                // errcode.
                dialog.setTitle("获取验证码失败");
                dialog.setMessage(errors.lookup(codeResult.errcode));
                dialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancelling also removes the loading indicator, since handleCodeResult never runs in
            // that case.
            RegisterActivity.this.hideLoading();
            super.onCancelled();
        }

    }
}
