/*
 * Passes coupon requests straight to the DataRepository singleton for the stored context, looked
 * up again on every call. The list and info requests hand their name-value params through
 * unchanged, and the scan request passes its code and result strings. Nothing is cached or checked
 * here.
 */
package net.teldemex.tg.service.store;

import android.content.Context;

import java.util.List;

import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.service.datasource.CouponInfoDataSource;
import net.teldemex.tg.service.datasource.CouponsDataSource;
import net.teldemex.tg.service.datasource.QrCpScanDataSource;

import org.apache.http.NameValuePair;

/**
 * Coupons, through the HTTP DataRepository.
 */
public class CouponFactory {
	private Context context;

	public CouponFactory(Context context) {
		this.context = context;
	}

	public CouponsDataSource getCoupons(List<NameValuePair> params) {
		return DataRepository.getInstance(context).fetchCoupons(params);
	}

	public CouponInfoDataSource getCouponInfo(List<NameValuePair> params) {
		return DataRepository.getInstance(context).fetchCouponInfo(params);
	}

	/**
	 * Unlike the other two methods this takes two plain strings, not a params list, and forwards
	 * them in that order.
	 */
	public QrCpScanDataSource getQrCpScan(String code, String result) {
		return DataRepository.getInstance(context).fetchQrCpScan(code, result);
	}
}
