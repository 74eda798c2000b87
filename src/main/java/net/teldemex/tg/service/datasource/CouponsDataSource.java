/*
 * data.list and data.count are read separately, so a reply with only one of them still fills that
 * part. map2Coupon builds each coupon and always attaches a Deal.
 */
package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Coupon;
import net.teldemex.tg.service.model.CouponList;
import net.teldemex.tg.service.model.Deal;

/**
 * The user's coupons, from data.list, with paging from data.count; couponList is never null.
 */
public class CouponsDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;
	public CouponList couponList;

	public CouponsDataSource() {
		couponList = new CouponList();
	}

	@Override
	protected void parseMap(HashMap<String, Object> map) {
		// When data is not a map, couponList keeps no coupons and its initial paging values.
		if (!(map.get("data") instanceof HashMap)) {
			return;
		}
		HashMap<?, ?> data = (HashMap<?, ?>) map.get("data");
		if (data.get("list") instanceof ArrayList) {
			ArrayList<?> list = (ArrayList<?>) data.get("list");
			for (int i = 0; i < list.size(); i++) {
				couponList.listCoupon.add(map2Coupon((HashMap<?, ?>) list.get(i)));
			}
		}
		if (data.get("count") instanceof HashMap) {
			HashMap<?, ?> count = (HashMap<?, ?>) data.get("count");
			// The number fields fall back to 0, while paged falls back to true.
			couponList.total = SessionInfo.valueOrDefault(count.get("total"), 0);
			couponList.perpage = SessionInfo.valueOrDefault(count.get("perpage"), 0);
			couponList.pageall = SessionInfo.valueOrDefault(count.get("pageall"), 0);
			couponList.pagenow = SessionInfo.valueOrDefault(count.get("pagenow"), 0);
			couponList.paged = SessionInfo.valueOrDefault(count.get("paged"), true);
		}
	}

	private Coupon map2Coupon(HashMap<?, ?> map) {
		Coupon coupon = new Coupon();
		// Casting null to String fixes the result type as String for valueOrDefault.
		coupon.orderid = SessionInfo.valueOrDefault(map.get("orderid"), (String)null);
		coupon.number = SessionInfo.valueOrDefault(map.get("number"), "");
		coupon.password = SessionInfo.valueOrDefault(map.get("password"), "");
		// Falls back to "0" so that CouponListAdapter's Long.parseLong gets a number when
		// perioddate is missing.
		coupon.perioddate = SessionInfo.valueOrDefault(map.get("perioddate"), "0");
		// The Deal is created even without a product; its fields then keep Deal's own initial
		// values.
		coupon.deal = new Deal();
		// Product fields are copied only when product is a map.
		if (map.get("product") instanceof HashMap) {
			HashMap<?, ?> product = (HashMap<?, ?>) map.get("product");
			coupon.deal.flag = SessionInfo.valueOrDefault(product.get("flag"), "");
			coupon.deal.name = SessionInfo.valueOrDefault(product.get("name"), "");
			coupon.deal.sellername = SessionInfo.valueOrDefault(product.get("sellername"), "");
			coupon.deal.selleraddress = SessionInfo.valueOrDefault(product.get("selleraddress"), "");
			coupon.deal.sellerphone = SessionInfo.valueOrDefault(product.get("sellerphone"), "");
		}
		return coupon;
	}
}
