/*
 * Turns a CouponList into rows, reusing listitem_coupon views. setData only swaps the reference;
 * nothing here calls notifyDataSetChanged, so the caller does that to redraw.
 */
package net.teldemex.tg.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.www91woju.www.R;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.Coupon;
import net.teldemex.tg.service.model.CouponList;

/**
 * One row per coupon: the deal, the coupon number and its last day.
 */
public class CouponListAdapter extends BaseAdapter {

	private Context context;
	private CouponList couponList;

	public CouponListAdapter(Context context, CouponList couponList) {
		this.context = context;
		this.couponList = couponList;
	}

	public void setData(CouponList couponList) {
		this.couponList = couponList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can exist before data arrives; getItem
		// and getView assume a non-null list.
		return couponList == null ? 0 : couponList.listCoupon.size();
	}

	@Override
	public Object getItem(int position) {
		return couponList.listCoupon.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the ListView adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_coupon, parent, false);
		}
		// perioddate is in seconds and is multiplied by 1000 for milliseconds, e.g. "86400"
		// becomes 86400000; CouponsDataSource falls back to "0", so a missing value still parses.
		Coupon coupon = couponList.listCoupon.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(coupon.deal != null ? coupon.deal.name : "");
		((TextView) convertView.findViewById(R.id.code)).setText("券号: " + CommonUtils.formatCode(coupon.number));
		((TextView) convertView.findViewById(R.id.time)).setText("有效期至:"
				+ CommonUtils.formatDate(Long.parseLong(coupon.perioddate) * 1000));
		return convertView;
	}
}
