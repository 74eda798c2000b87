package net.teldemex.tg.service.datasource;

import java.util.HashMap;

import net.teldemex.tg.service.model.Coupon;

/**
 * One coupon, the data map shaped like an entry of CouponsDataSource's list.
 */
public class CouponInfoDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;
	public Coupon coupon;

	@Override
	protected void parseMap(HashMap<String, Object> map) {
		if (map.get("data") instanceof HashMap) {
			coupon = CouponsDataSource.map2Coupon((HashMap<?, ?>) map.get("data"));
		}
	}
}
