package net.teldemex.tg.function.order;

import android.os.AsyncTask;
import android.widget.Toast;

import com.alipay.sdk.app.i;
import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.payment.PaymentResult;
import net.teldemex.tg.service.datasource.GatewayDataSource;
import net.teldemex.tg.service.datasource.PutOrderDataSource;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Puts an order (put() makes the request) and, for Alipay, pays it: the payment gateway gives the
 * order string, the Alipay SDK takes it, all off the main thread. Back on it the busy dialog closes,
 * then: a failed put is a toast; else onPut (the balance, settled by the put), onPayResult, or
 * onPayFailed after the gateway's error toast or, for a method without a gateway step, an unpaid toast.
 */
abstract class PayOrderTask extends AsyncTask<List<NameValuePair>, Void, String> {

	private BaseActivity activity;
	private String paymentCode;
	private PutOrderDataSource putData;
	private GatewayDataSource gatewayData;

	PayOrderTask(BaseActivity activity, String paymentCode) {
		this.activity = activity;
		this.paymentCode = paymentCode;
	}

	abstract PutOrderDataSource put(List<NameValuePair> params);

	abstract void onPut(String orderId);

	abstract void onPayResult(String orderId, PaymentResult result);

	void onPayFailed(String orderId) {
	}

	@Override
	protected String doInBackground(List<NameValuePair>... params) {
		putData = put(params[0]);
		if (!putData.code.equals("ok") || !"alipaymobile".equals(paymentCode)) {
			return null;
		}
		List<NameValuePair> gatewayParams = new ArrayList<NameValuePair>();
		gatewayParams.add(new BasicNameValuePair("order", putData.orderid));
		gatewayParams.add(new BasicNameValuePair("linker", "raw"));
		gatewayData = DataRepository.getInstance(activity).getGateway(gatewayParams);
		if (!gatewayData.code.equals("ok")) {
			return null;
		}
		return new i(activity).a(gatewayData.linker);
	}

	@Override
	protected void onPostExecute(String result) {
		activity.hideLoading();
		if (!putData.code.equals("ok")) {
			CommonUtils.showError(activity, putData);
		} else if ("self".equals(paymentCode)) {
			onPut(putData.orderid);
		} else if (!"alipaymobile".equals(paymentCode)) {
			CommonUtils.showToast(activity, R.string.order_unpaid, Toast.LENGTH_SHORT);
			onPayFailed(putData.orderid);
		} else if (result != null) {
			onPayResult(putData.orderid, new PaymentResult(result));
		} else {
			CommonUtils.showError(activity, gatewayData);
			onPayFailed(putData.orderid);
		}
	}
}
