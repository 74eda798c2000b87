/*
 * Confirms a payment to a seller and polls until the server records it. onCreate reads the Order
 * and Seller from the intent. bindViews fills in fixed labels, the seller name, order id and
 * amount, then starts PayStatusTask and broadcasts the deal-success action. Each PayStatusTask
 * fetches the order detail. A positive paytime ends polling with a success text; otherwise a new
 * task is posted after 200 ms until retryCount reaches 10, after which a timeout text is shown.
 */
package net.teldemex.tg.function.order;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.OrderDataSource;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.service.model.Seller;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PaySellerPayResult extends BaseActivity {
    TextView orderTitleView;
    TextView orderIdView;
    TextView resultView;
    Button viewOrderButton;
    Button backButton;
    
    TextView nameView;
    TextView yungouLabelView;
    TextView yungouNumberView;
    
    Context context = this;
    Seller seller;
    Order order;
    /**
     * Counts re-polls across PayStatusTask instances; each poll is a new task, so the count has to
     * live in the activity.
     */
    int retryCount = 0;
    /**
     * Created on the main thread, so posted retries run there and start the next task from the UI
     * thread.
     */
    Handler handler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentLayout(R.layout.pay_result_activity);
        setTitleText(R.string.pay_result_title);
        // order and seller must be set before bindViews, which reads both right away.
        this.order = (Order)getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.ORDER");
        this.seller = (Seller)getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER");
        bindViews();
    }
    private void bindViews() {
        this.resultView = (TextView)findViewById(R.id.result);
        this.resultView.setText("支付成功");
        
        this.orderTitleView = (TextView)findViewById(R.id.order_title);
        this.orderTitleView.setText(seller.sellername);
        
        this.orderIdView = (TextView)findViewById(R.id.order_id);
        this.orderIdView.setText(order.orderid);
        
        this.nameView = (TextView)findViewById(R.id.name);
        this.nameView.setText("商家名称:");
        
        findViewById(R.id.yungou_container).setVisibility(View.VISIBLE);
        this.yungouLabelView = (TextView)findViewById(R.id.yungou_lable);
        this.yungouLabelView.setText("买单金额:");
        
        this.yungouNumberView = (TextView)findViewById(R.id.yungou_number);
        this.yungouNumberView.setText("￥"+CommonUtils.formatNumber(order.paymoney));
        
        this.viewOrderButton = (Button)findViewById(R.id.btn);
        this.viewOrderButton.setText("查看订单");
        this.viewOrderButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Passes the Order received in the intent; the info screen then loads the full
                // detail by its orderid.
                Intent i = new Intent(context,PaySellerOrderInfo.class);
                i.putExtra("net.teldemex.tg.intent.extra.ORDER", order);
                context.startActivity(i);
            }});
        
        this.backButton = (Button)findViewById(R.id.btn_back_to_deal);
        this.backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                CommonUtils.backToDeals(context);
            }});
        
        // The loading indicator stays up until a poll ends with success, timeout or an error.
        showLoading("正在检测支付结果，请稍后");
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order", order.orderid));
        new PayStatusTask().execute(params);
        
        Intent intent = new Intent();
        intent.setAction("net.teldemex.tg.action.ACTION_DEAL_SUCC");
        // Sent as soon as the check starts, regardless of what the poll later returns.
        sendBroadcast(intent);
    }
    
    
    class PayStatusTask extends AsyncTask<List<NameValuePair>, Object, String>{

        private OrderDataSource dataSource;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            List<NameValuePair> request = params.length > 0 ? params[0] : null;
            dataSource = DataRepository.getInstance(context).getOrderDetail(request);
            return dataSource.code;
        }

        @Override
        protected void onPostExecute(String code) {
            if (code.equals("ok")) {
                // A reply with paytime 0 posts another poll and raises retryCount by one. Once
                // retryCount reaches 10 the timeout text is shown, so at most 11 requests are made
                // in all.
                if(Double.parseDouble(dataSource.order.paytime)>0){
                    resultView.setText("购买成功");
                    hideLoading();
                }else if(retryCount<10){
                    // payment not recorded yet: poll again up to 10 times, 200 ms apart
                    handler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            retryCount=retryCount+1;
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("order", order.orderid));
                            new PayStatusTask().execute(params);
                            
                        }
                    }, 200L);
                    
                }else{
                    resultView.setText("请求超时,请您稍后查询订单");
                    hideLoading();
                }
            } else {
                // An error code ends polling without a retry; only the network-over code shows a
                // toast.
                if (code.equals("server.netover")) {
                    CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
                } 
                hideLoading();
            }
        }
    }
}
