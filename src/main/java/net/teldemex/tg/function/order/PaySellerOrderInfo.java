/*
 * Shows the detail of a pay-the-seller order. onCreate takes the Order passed in the intent and
 * uses its orderid to request the full detail through LoadOrderTask. On success, order is replaced
 * with the fetched one, the views are filled and the root layout is revealed; the loading
 * indicator is hidden on every outcome. The branch area opens the seller's detail screen, and the
 * call button dials the seller, offering a choice when several comma-separated numbers are stored.
 */
package net.teldemex.tg.function.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.seller.SellerDetailActivity;
import net.teldemex.tg.service.datasource.OrderDataSource;
import net.teldemex.tg.service.model.Order;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PaySellerOrderInfo extends BaseActivity {

    TextView priceView;
    TextView branchNameView;
    TextView branchAddressView;
    TextView orderIdView;
    TextView orderTimeView;
    TextView attrsView;
    /**
     * Holds the Order from the intent at first and, after a successful load, the fetched detail,
     * which the click handlers then read.
     */
    Order order;
    Context context = this;
    TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentLayout(R.layout.pay_bill_order_info);
        super.setTitleText(R.string.orders_detail_title);
        this.order = (Order) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.ORDER");
        bindViews();
        showLoading("正在获取订单信息,请稍后...");
        List<NameValuePair> req = new ArrayList<NameValuePair>();
        req.add(new BasicNameValuePair("order", order.orderid));
        // Sent together with the order id on each detail request made by this screen.
        req.add(new BasicNameValuePair("rps-filter", "p-c-img"));
        new LoadOrderTask().execute(req);
    }

    private void bindViews() {
        priceView = (TextView) findViewById(R.id.price);
        branchNameView = (TextView) findViewById(R.id.branch_name);
        branchAddressView = (TextView) findViewById(R.id.branch_address);
        countView = (TextView) findViewById(R.id.count);
        attrsView = (TextView) findViewById(R.id.attrs);
        orderIdView = (TextView) findViewById(R.id.orderid);
        orderTimeView = (TextView) findViewById(R.id.ordertime);
        
        findViewById(R.id.branch_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, SellerDetailActivity.class);
                i.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", order.seller_info);
                startActivity(i);
            }
        });
        findViewById(R.id.branch_call_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // several comma-separated numbers: let the user pick one
                if (order.seller_info.sellerphone != null
                        && order.seller_info.sellerphone.split(",").length > 1) {
                    // The item chosen in the dialog is an index into this same comma split, which
                    // DialPhoneListener repeats to get the number.
                    new AlertDialog.Builder(context).setItems(order.seller_info.sellerphone.split(","),
                            new DialPhoneListener()).create().show();
                } else {
                    // With a single stored number, the whole string is passed to the dialer
                    // directly.
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.seller_info.sellerphone));
                    startActivity(i);
                }
            }
        });
    }
    
    private void fillOrderInfo() {
        attrsView.setText(order.paytype);
        // Both the price line and the count line show paymoney.
        priceView.setText("￥" + CommonUtils.formatNumber("" + order.paymoney));
        branchNameView.setText(order.seller_info.sellername);
        branchAddressView.setText(order.seller_info.selleraddress);
        countView.setText("￥" + CommonUtils.formatNumber("" + order.paymoney));
        orderIdView.setText(order.orderid);
        // buytime holds seconds and is multiplied by 1000 for milliseconds, so "60" becomes 60000.
        orderTimeView.setText(CommonUtils.formatTime(Long.parseLong(order.buytime)*1000));
    }
    

    class LoadOrderTask extends AsyncTask<List<NameValuePair>, Object, String> {

        private OrderDataSource dataSource;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            List<NameValuePair> request = params.length > 0 ? params[0] : null;
            dataSource = DataRepository.getInstance(context).getOrderDetail(request);
            return dataSource.code;
        }

        @Override
        protected void onPostExecute(String code) {
            // Only an "ok" response replaces order and reveals the content; on an error the layout
            // stays hidden and a toast explains the code.
            if (code.equals("ok")) {
                order = dataSource.order;
                fillOrderInfo();
                findViewById(R.id.layout_root).setVisibility(View.VISIBLE);
            } else if (code.equals("server.netover")) {
                CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
            } else {
                ErrorMessages errorMessages = new ErrorMessages();
                CommonUtils.showToast(context, errorMessages.lookup(dataSource.errcode), Toast.LENGTH_SHORT);
            }
            hideLoading();
        }
    }
    
    class DialPhoneListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the tapped item's position, so it picks the same entry that the dialog
            // listed.
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.seller_info.sellerphone.split(",")[which]));
            startActivity(i);
        }
    }
}
