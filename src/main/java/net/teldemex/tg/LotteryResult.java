/*
 * Shows the drawing result for one prize passed in the intent. The prize's flag and image are
 * shown at once. PrizeResultTask then asks the server for the result by product id and fills in
 * the result, winner name, number and phone. initViews must run before bindPrize, because it sets
 * the preferences, image loader and display options that bindPrize uses. The loading view is shown
 * in onCreate and hidden by the task when it finishes, whatever the outcome.
 */
package net.teldemex.tg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.api.ApiUrl;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.NetUtils;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.service.datasource.PrizeResultDataSource;
import net.teldemex.tg.service.model.Prize;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LotteryResult extends BaseActivity {
    
    private Prize prize;
    private TextView flagText;
    private TextView labelText;
    private TextView resultText;
    private TextView nameText;
    private TextView numberText;
    private TextView phoneText;
    private View resultContainer;
    private LinearLayout dataLoadView;
    private ImageView prizeImage;
    
    private SharedPreferences preferences;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        super.setContentLayout(R.layout.prize_result_layout);
        super.setTitleText(R.string.lottery_result);
        // The extra must be present, because prize.productid is read right after binding and in
        // the detail click handler.
        prize = (Prize)getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_PRIZE_RESULT");
        initViews();
        bindPrize();
        dataLoadView.setVisibility(View.VISIBLE);
        PrizeResultTask task = new PrizeResultTask(this);
        List<NameValuePair> kvs = new ArrayList<NameValuePair>();
        // The server looks up the result by the prize's product id, sent as "pid".
        kvs.add(new BasicNameValuePair("pid", prize.productid));
        task.execute(kvs);
    }
    
    private void initViews() {
    
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prizeImage = (ImageView)findViewById(R.id.image);
        flagText = (TextView)findViewById(R.id.title);
        resultText = (TextView)findViewById(R.id.lottery_result);
        nameText = (TextView)findViewById(R.id.name);
        numberText = (TextView)findViewById(R.id.number);
        phoneText = (TextView)findViewById(R.id.phone);
        labelText = (TextView)findViewById(R.id.label);
        dataLoadView = (LinearLayout)findViewById(R.id.data_load);
        resultContainer = findViewById(R.id.result_container);
        // Opens the deal page for the same product id that was used for the result lookup.
        findViewById(R.id.deal_detail_info).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            
                Intent intent = new Intent(LotteryResult.this, DealDetailActivity.class);
                intent.putExtra("net.teldemex.tg.intent.extra.DEALID", prize.productid);
                startActivity(intent);
            }
        });
        
        imageLoader = ImageLoader.getInstance();
        initDisplayOptions();
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        
        // keep the image at a fixed aspect ratio of the screen width
        ViewGroup.LayoutParams layoutParams = prizeImage.getLayoutParams();
        // For example, a 1080-pixel-wide screen gives 1080 / 1.67 = 646.7, truncated to 646 pixels
        // high.
        layoutParams.height = (int)(width / 1.67);
        
        prizeImage.setLayoutParams(layoutParams);
    }
    
    private void initDisplayOptions() {
    
        // Shows a placeholder while loading, a "none" thumbnail for an empty or failed URL, and
        // caches images in memory and on disk.
        this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalut_image)
                                           .showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
                                           .showImageOnFail(R.drawable.list_thumbnail_none_m)
                                           .cacheInMemory(true)
                                           .cacheOnDisk(true)
                                           .considerExifParams(true)
                                           .build();
    
    }
    
    private void bindPrize() {
    
        flagText.setText(prize.flag);
        try {
            // When the no-pictures-on-mobile setting is on and the device is on a mobile network,
            // the image view is removed instead of loaded.
            if (preferences.getBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", false) && NetUtils.isMobileNetwork(this)) {
                prizeImage.setVisibility(View.GONE);
            }
            else {
                imageLoader.displayImage(ApiUrl.getInstance(this).getImageParams450(prize.img), prizeImage, displayOptions);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
	
    @Override
    protected void onTopNavClick(int id) {
    
        if (id == NAV_BACK) {
            
            finish();
        }
    }
    
    /**
     * Keeps the context it is given for repository access and toasts; the result views it updates
     * belong to the enclosing activity.
     */
    class PrizeResultTask extends AsyncTask<List<NameValuePair>, Void, String> {
        
        private PrizeResultDataSource prizeSource;
        private Context context;
        
        public PrizeResultTask(Context context) {
        
            this.context = context;
        }
        
        @Override
        protected String doInBackground(List<NameValuePair>... params) {
        
            return fetchPrizeResult(params);
        }
        
        @Override
        protected void onPostExecute(String result) {
        
            onPrizeResult(result);
        }
        
        protected String fetchPrizeResult(List<NameValuePair>... params) {
        
            // With no list passed, null goes to the repository.
            List<NameValuePair> kvs = params.length > 0 ? params[0] : null;
            this.prizeSource = DataRepository.getInstance(context).getPrizeResult(kvs);
            return this.prizeSource.code;
        }
        
        protected void onPrizeResult(final String result) {
        
            if (result.equals("ok")) {
                // An "unopen" result fills in nothing, so the result container keeps its layout
                // visibility.
                if (!prizeSource.prizeResult.result.equals("unopen")) {
                    if (prizeSource.prizeResult.result.equals("unprize")) {
                        resultText.setText("您未中奖~_~,谢谢参与");
                    }
                    else if (prizeSource.prizeResult.result.equals("prize")) {
                        resultText.setText("恭喜您，你中奖了！");
                    }
                    // The container is shown for any result other than "unopen". For a value that
                    // is neither "unprize" nor "prize", resultText keeps its layout text.
                    resultContainer.setVisibility(View.VISIBLE);
                    labelText.setText("");
                    nameText.setText(CommonUtils.formatUserName(prizeSource.prizeResult.username));
                    numberText.setText(prizeSource.prizeResult.number);
                    phoneText.setText(CommonUtils.formatPhone(prizeSource.prizeResult.phone));
                }
            }
            else if (result.equals("server.netover")) {
                CommonUtils.showToast(this.context, R.string.error_netover, Toast.LENGTH_SHORT);
            }
            else {
                ErrorMessages error = new ErrorMessages();
                CommonUtils.showToast(this.context, error.lookup(this.prizeSource.errcode), Toast.LENGTH_SHORT);
            }
            // Runs after every branch, so the loading view is hidden on success and on error
            // alike.
            dataLoadView.setVisibility(View.GONE);
        }
    }
}
