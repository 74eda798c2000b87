// A stand-in for the Alipay SDK's pay task, class com.alipay.sdk.app.i (not the real SDK). There is
// no wallet here: a payment is not made (status 6001, the user left the cashier) unless a test
// itself called setPaid(true); then it answers 9000 with the order string it was given.
package com.alipay.sdk.app;

import android.app.Activity;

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
		return "resultStatus={9000};memo={支付成功};result={" + orderInfo + "&success=\"true\"}";
	}
}
