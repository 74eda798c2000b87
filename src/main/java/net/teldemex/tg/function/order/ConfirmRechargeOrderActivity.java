/*
 * Confirms a recharge order and pays for it. onCreate reads the serialized RechargeOrder from the
 * intent, shows its id and amount, and starts PaymentsTask, which fetches the payment methods;
 * addPaymentViews turns them into selectable rows. The pay button runs submitOrder, which starts
 * PutOrderTask to place the order with the chosen method. For "alipaymobile", GatewayTask then
 * fetches a linker string, a worker thread hands it to the SDK class i, and payHandler parses the
 * returned result. On status "9000" it opens the result page and finishes, and it shows the result
 * message in every case.
 */
package net.teldemex.tg.function.order;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.i;
import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.account.AccountRechargeActivity;
import net.teldemex.tg.function.account.RechargeResultActivity;
import net.teldemex.tg.payment.PaymentResult;
import net.teldemex.tg.service.datasource.GatewayDataSource;
import net.teldemex.tg.service.datasource.PaymentsDataSource;
import net.teldemex.tg.service.datasource.PutOrderDataSource;
import net.teldemex.tg.service.model.PaymentList;
import net.teldemex.tg.service.model.RechargeOrder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConfirmRechargeOrderActivity extends BaseActivity{
	
	private Context context = this;
	private RechargeOrder order;
	private TextView orderNoText;
	private TextView priceText;
	/**
	 * Captured in submitOrder, so PutOrderTask and GatewayTask both branch on the method chosen at
	 * submit time, even if another row is tapped while they run.
	 */
	private String paymentCode;
	/**
	 * Index into both paymentList.listPayment and paymentViews. It starts at 0, which matches the
	 * first row being pre-checked in addPaymentViews.
	 */
	private int selectedIndex;
	private ArrayList<View> paymentViews;
	private PaymentList paymentList;
	private LinearLayout paymentListLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.pay_recharge);
		setTitleText("确认充值");
		
        // The rest of onCreate and every task dereference order, so this activity must be started
        // with this extra set.
        order = (RechargeOrder) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.ORDER");
        
        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				submitOrder();
			}
		});
        
        orderNoText = (TextView) findViewById(R.id.order_no);
        orderNoText.setText(order.orderid);
        
        priceText = (TextView) findViewById(R.id.price);
        priceText.setText(CommonUtils.formatNumber(order.money)+"元");
        
        paymentListLayout = (LinearLayout) findViewById(R.id.payment_list);
        paymentViews = new ArrayList<View>();
        
        // 取支付列表
        new PaymentsTask().execute();
	}
	
	private void addPaymentViews(){
		// Picks each row's icon by payment code. A code not in the chain leaves the icon unset,
		// but the row still gets its name, detail and click handling.
		for(int i=0;i<paymentList.listPayment.size();i++){    		
    		LayoutInflater inflater = LayoutInflater.from(this);
    		View view = inflater.inflate(R.layout.payment_list_item, null);
    		
    		if(paymentList.listPayment.get(i).code.equals("self")){
    			((ImageView)view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_balance_plugin);    			
    		}else if(paymentList.listPayment.get(i).code.equals("alipaymobile")){
    			((ImageView)view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_alipay_plugin);    			
    		}else if(paymentList.listPayment.get(i).code.equals("kuaibillmobile")){
    			((ImageView)view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_99bill_plugin);    			
    		}else if(paymentList.listPayment.get(i).code.equals("yeepay")){
    			((ImageView)view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_yeepay_plugin);    			
    		}else if(paymentList.listPayment.get(i).code.equals("unionpaymobile")){
    			((ImageView)view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_unionpay_plugin);    			
    		}else if(paymentList.listPayment.get(i).code.equals("lianlianpay")){
    			((ImageView)view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_lianlianpay_plugin);    			
    		}
    		else if(paymentList.listPayment.get(i).code.equals("icbc")){
    			((ImageView)view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_icbc_plugin);    			
    		}
    		else if(paymentList.listPayment.get(i).code.equals("allinpay")){
    			((ImageView)view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_allin_plugin);    			
    		}else if(paymentList.listPayment.get(i).code.equals("cod")){
    			((ImageView)view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_daofu_plugin);
    		}
    		
    		((TextView)view.findViewById(R.id.name)).setText(paymentList.listPayment.get(i).name);
    		((TextView)view.findViewById(R.id.pay_tips)).setText(paymentList.listPayment.get(i).detail);

    		// The tag carries the list position so the shared click listener can recover it.
    		// Tapping the third row sets selectedIndex to 2.
    		view.setTag(i);
    		if(i==0){    			
    			((RadioButton)view.findViewById(R.id.checked)).setChecked(true);
    		}
    		
    		view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((RadioButton)paymentViews.get(selectedIndex).findViewById(R.id.checked)).setChecked(false);
					selectedIndex = (Integer)(v.getTag());
					((RadioButton)paymentViews.get(selectedIndex).findViewById(R.id.checked)).setChecked(true);
				}
			});
    		
    		// Rows go into the layout and paymentViews in list order, so paymentViews index i
    		// always matches listPayment index i.
    		paymentListLayout.addView(view);   
    		paymentViews.add(view);
    	}
	}
	
	private void submitOrder(){		
		// nothing to pay with while the payment list has failed or is empty
		if (paymentList == null || paymentList.listPayment.isEmpty()) {
			CommonUtils.showToast(context, "请选择支付方式", Toast.LENGTH_SHORT);
			return;
		}
		// This dialog stays up through PutOrderTask. It is dismissed there on failure or for a
		// payment without a gateway step, otherwise at the end of GatewayTask.
		showLoading("正在提交数据，请稍后...");		
		// Reads the code and id with the same selectedIndex, so the toast guard above also
		// guarantees this index is valid.
		paymentCode = paymentList.listPayment.get(selectedIndex).code;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();	
		params.add(new BasicNameValuePair("order", order.orderid));
		params.add(new BasicNameValuePair("payment_id", paymentList.listPayment.get(selectedIndex).id));
		new PutOrderTask().execute(params);
	}
	
	class PaymentsTask extends AsyncTask<Void, Void, String> {
		
		private PaymentsDataSource paymentsData;
		
		@Override
		protected void onPreExecute() {
			showLoading("正在获取订单信息");
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>(); 
			params.add(new BasicNameValuePair("listall", "4"));
			params.add(new BasicNameValuePair("order", order.orderid));
			
			// paymentsData is kept in a field because onPostExecute needs its paymentList and
			// errcode, not just the returned code.
			paymentsData = DataRepository.getInstance(context).fetchPayments(params);
			
			return paymentsData.code;
		}

		@Override
		protected void onPostExecute(String result) {
			// Success needs both an "ok" code and a non-null list. An empty list shows the tips
			// view instead of rows, and submitOrder then refuses to proceed.
			if (result.equals("ok")&&paymentsData.paymentList!=null){            	
            	paymentList = paymentsData.paymentList;
            	
            	if(paymentList.listPayment.size()>0){
            		addPaymentViews();
            	}else{
            	
            		findViewById(R.id.tips).setVisibility(View.VISIBLE);
            	}            	
	        }else{
	        	// On failure paymentList stays null, so the pay button only shows the selection
	        	// toast.
	        	ErrorMessages errorMessages = new ErrorMessages();
	        	CommonUtils.showToast(context, errorMessages.lookup(paymentsData.errcode), Toast.LENGTH_SHORT);
	        }
			
			// Runs on every branch and closes the dialog opened in onPreExecute.
			hideLoading();	        
		}
	}
	
	/**
	 * Places the order. When execute gets no arguments, it passes null params to putRechargeOrder.
	 */
	class PutOrderTask extends AsyncTask<List<NameValuePair>, Void, String> {
		
		private PutOrderDataSource putOrderData;
		
		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> buyParams = null;
			if (params.length > 0) {
				buyParams = params[0];
			}
			
			putOrderData = DataRepository.getInstance(context).putRechargeOrder(buyParams);
			
			return putOrderData.code;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			if(result.equals("ok")){
				
				// Only "alipaymobile" has a gateway step. Any other code stops here: the dialog is
				// closed and the order_unpaid message is shown.
				if (paymentCode != null && "alipaymobile".equals(paymentCode)) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("order", order.orderid));
					params.add(new BasicNameValuePair("linker", "raw"));
					
					// The loading dialog is left open here on purpose. GatewayTask closes it.
					new GatewayTask().execute(params);
				} else {
					hideLoading();
					CommonUtils.showToast(context, R.string.order_unpaid, Toast.LENGTH_SHORT);
				}
				
			}else{
				ErrorMessages errorMessages = new ErrorMessages();
				// The error text comes from mapping errcode through ErrorMessages. The dialog is
				// closed afterwards in either case.
				CommonUtils.showToast(context, errorMessages.lookup(putOrderData.errcode), Toast.LENGTH_SHORT);
				hideLoading();			
			}
		}
	}
	
	/**
	 * Fetches the gateway data for the placed order. Its linker field is what the SDK call
	 * receives.
	 */
	class GatewayTask extends AsyncTask<List<NameValuePair>, Void, String> {
		
		private GatewayDataSource gatewayData;
		
		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> buyParams = null;
			if (params.length > 0) {
				buyParams = params[0];
			}
			
			gatewayData = net.teldemex.tg.api.DataRepository.getInstance(context).getGateway(buyParams);
			
			return gatewayData.code;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			if(result.equals("ok")){
				 if ("alipaymobile".equals(paymentCode)){
		            	// The SDK result is posted to payHandler as msg.obj, not handled here,
		            	// because this thread must not touch views. payHandler ignores msg.what.
		            	new Thread(){
							@Override
							public void run() {
								// 在子线程中同步调用支付宝 SDK
								i alipay = new i(ConfirmRechargeOrderActivity.this);
								String result = alipay.a(gatewayData.linker);
								
								Message msg = new Message();
								msg.what = 0;
								msg.obj = result;
								payHandler.sendMessage(msg);
							}
		            	}.start();
		            }
			}else{
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(context, errorMessages.lookup(gatewayData.errcode), Toast.LENGTH_SHORT);				
			}
            
			// Runs right after the worker thread starts, so the dialog is gone before the payment
			// result arrives.
			hideLoading();
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread. A
	 * null result is dropped without any toast.
	 */
	private Handler payHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				return;
			}
			
			PaymentResult paymentResult = new PaymentResult((String)msg.obj);
			String resultStatus = paymentResult.getResultStatus();
			// 状态码 9000 时跳转到充值结果页
			if (resultStatus.equals("9000")) {	
				Intent intent = new Intent(context, RechargeResultActivity.class);
	        	intent.putExtra("net.teldemex.tg.intent.extra.ORDER", order);
	        	// The raw SDK result string goes along as ARG1, next to the order, so the result
	        	// page gets both.
	        	intent.putExtra("net.teldemex.tg.intent.extra.ARG1", String.valueOf(msg.obj));
	        	context.startActivity(intent); 
	        	
	        	Intent back_intent = new Intent(context, AccountRechargeActivity.class);
	        	// Result code 5 goes back to the calling screen before finish. The toast below
	        	// still shows, because it is reached on every status, success included.
	        	setResult(5, back_intent);
	        	finish();
			}
			CommonUtils.showToast(context, paymentResult.getResultMessage(), Toast.LENGTH_SHORT);                  
		};
	};
}
