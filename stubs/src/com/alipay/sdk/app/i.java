// A stand-in for the Alipay SDK's pay task, class com.alipay.sdk.app.i (not the real SDK). There is
// no wallet here: a payment is not made (status 6001, the user left the cashier) unless a test
// itself called setPaid(true); then, as Alipay's service would, it tells the order string's notify_url
// that out_trade_no is paid its total_fee, and answers 9000 with the order string it was given.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class i {
	private static boolean paid;
	private static String lastOrder;

	/** Test hook: whether the next payments go through. */
	public static synchronized void setPaid(boolean willPay) {
		paid = willPay;
	}

	/** Test hook: the order string of the last payment asked for. */
	public static synchronized String lastOrder() {
		return lastOrder;
	}

	public i(Activity activity) {
	}

	/** Pays the order (call off the main thread); returns Alipay's result string. */
	public String a(String orderInfo) {
		synchronized (i.class) {
			lastOrder = orderInfo;
			if (!paid) {
				return "resultStatus={6001};memo={用户中途取消};result={}";
			}
		}
		notifyShop(orderInfo);
		return "resultStatus={9000};memo={支付成功};result={" + orderInfo + "&success=\"true\"}";
	}

	/** Posts out_trade_no and total_fee of the order string (key="value"&...) to its notify_url. */
	private static void notifyShop(String orderInfo) {
		Map<String, String> fields = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(orderInfo);
		while (m.find()) {
			fields.put(m.group(1), m.group(2));
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(fields.get("notify_url")).openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(("out_trade_no=" + URLEncoder.encode(fields.get("out_trade_no"), "UTF-8") + "&total_fee="
					+ URLEncoder.encode(fields.get("total_fee"), "UTF-8")).getBytes("UTF-8"));
			out.close();
			c.getInputStream().close();
		} catch (IOException e) {
			// the shop was not reached: it learns nothing, as when Alipay's notice is lost
		}
	}
}
