package net.teldemex.tg.function.order;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.i;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.payment.PaymentResult;
import net.teldemex.tg.service.datasource.GatewayDataSource;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Pays a put order with Alipay: asks the payment gateway for the order string, hands it to the
 * Alipay SDK (off the main thread) and reports the outcome on the main thread.
 */
class GatewayPayment extends AsyncTask<Void, Void, String> {

	interface Listener {
		void onPayResult(PaymentResult result);

		void onPayFailed(String message);
	}

	private Activity activity;
	private String orderId;
	private Listener listener;
	private GatewayDataSource gatewayData;

	GatewayPayment(Activity activity, String orderId, Listener listener) {
		this.activity = activity;
		this.orderId = orderId;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... args) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order", orderId));
		params.add(new BasicNameValuePair("linker", "raw"));
		gatewayData = DataRepository.getInstance(activity).getGateway(params);
		if (!gatewayData.code.equals("ok")) {
			return null;
		}
		return new i(activity).a(gatewayData.linker);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			listener.onPayResult(new PaymentResult(result));
		} else if (gatewayData.code.equals("server.netover")) {
			listener.onPayFailed(activity.getString(com.www91woju.www.R.string.error_netover));
		} else {
			listener.onPayFailed(new ErrorMessages().lookup(gatewayData.errcode));
		}
	}
}
