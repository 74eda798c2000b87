/*
 * Shows a splash screen while preparing the app session, then moves on to the main screen or the
 * welcome screen. On creation it restores the saved city into the application and either checks
 * for a token through CheckTokenTask or, when one is stored, starts the category, sort-key and
 * company loaders straight away. A two-second fade-in runs in parallel; its end posts run() 1.5
 * seconds later, and run() or the back key choose the next screen by whether a city id is known.
 * The timer does not wait for the loader tasks.
 */
package net.teldemex.tg;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.www91woju.www.R;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.datasource.TokenDataSource;
import net.teldemex.tg.service.task.CategoryLoadTask;
import net.teldemex.tg.service.task.CityLoadTask;
import net.teldemex.tg.service.task.CompanyLoadTask;
import net.teldemex.tg.service.task.SortKeyLoadTask;
import net.teldemex.tg.service.store.AccountTokenStore;

public class StartActivity extends Activity implements Runnable,
        AnimationListener {
    private Handler handler;

    private ImageView splashImage;

    private TeldeMexApplication app;

    /**
     * Opens the main screen and closes the splash so back does not return to it.
     */
    private void enterApp() {
        CommonUtils.launchMain(this);
        this.finish();
    }

    private void showWelcome() {
        CommonUtils.launchWelcome(this);
        this.finish();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Handler is null after onDestroy, so an animation ending after destruction schedules
        // nothing.
        if (handler != null)
            handler.postDelayed(this, 1500);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The splash image becomes visible as the fade begins.
        if (splashImage != null) {
            splashImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        setContentView(R.layout.start_activity);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        app = (TeldeMexApplication) this.getApplication();
        // City id and name come from default shared preferences; both are null on first run, which
        // later routes to the welcome screen.
        app.setMyCityId(preferences.getString("myCityId", null));
        app.setMyCityName(preferences.getString("myCityName", null));

        splashImage = new ImageView(this);
        splashImage.setScaleType(ScaleType.FIT_XY);
        splashImage.setBackgroundColor(0xffffffff);
        splashImage.setVisibility(View.GONE);

        // With no stored token, CheckTokenTask obtains one and then starts the loaders; otherwise
        // the repository's token is put on the application and the loaders start immediately.
        if (AccountTokenStore.getInstance(this).loadToken() == null) {
            new CheckTokenTask(this).execute();
        } else {
            ((TeldeMexApplication) getApplication()).setUserToken(DataRepository.getInstance(this).getToken());
            new CategoryLoadTask(this).execute();
            new SortKeyLoadTask(this).execute();
            new CompanyLoadTask(this).execute();
        }
        handler = new Handler();
        splashImage = (ImageView) findViewById(R.id.image);
        // Fades from fully transparent to opaque over 2000 ms; this activity is the listener, so
        // onAnimationEnd starts the 1500 ms wait.
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(2000);
        animation.setAnimationListener(this);
        splashImage.startAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing this Runnable stops a pending run() from opening another screen after the
        // splash is gone.
        if (handler != null) {
            handler.removeCallbacks(this);
            handler = null;

        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back skips the remaining splash time and makes the same choice as run(), consuming the
        // key so the activity is not simply closed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (app.getMyCityId() != null) {
                new CityLoadTask(this).execute();
                enterApp();
            }
            else {
                showWelcome();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void run() {
        // A known city loads city data and opens the main screen; without one the user goes to the
        // welcome screen.
        if ((((TeldeMexApplication) this.getApplication()).getMyCityId()) != null) {
            new CityLoadTask(this).execute();
            enterApp();
        }
        else {
            showWelcome();
        }
    }

    /**
     * Fetches a token on a background thread and, on success, starts the same three loaders as the
     * stored-token path.
     */
    public class CheckTokenTask extends AsyncTask<Void, Void, String> {
        private TokenDataSource tokenResult;
        private Context context;

        public CheckTokenTask(Context context) {
            this.context = context;
        }

        protected String fetchToken(Void... params) {
            tokenResult = DataRepository.getInstance(this.context).getTokenDataSource();
            return tokenResult.code;
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchToken(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleTokenResult(result);
        }

        protected void handleTokenResult(String result) {
            if (result.equals("ok")) {
                // A returned token is saved to the repository and to SessionInfo; the check below
                // then uses whatever token the repository holds.
                if (tokenResult.token != null) {
                    DataRepository.getInstance(context).setToken(tokenResult.token);
                    SessionInfo.getInstance(context).saveToken(tokenResult.token);
                }

                // With an ok result but still no token in the repository the loaders are skipped
                // and the user is asked to restart.
                if (DataRepository.getInstance(context).getToken() != null) {
                    new CategoryLoadTask(context).execute();
                    new SortKeyLoadTask(context).execute();
                    new CompanyLoadTask(context).execute();
                } else {
                    CommonUtils.showToast(context, "获取客户端信息失败,请重新启动客户端", Toast.LENGTH_SHORT);
                }
            } else if (result.equals("server.netover")) {
                CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
            } else {
                ErrorMessages errorMessages = new ErrorMessages();
                CommonUtils.showToast(context, errorMessages.lookup(tokenResult.errcode), Toast.LENGTH_SHORT);
            }
        }
    }

}
