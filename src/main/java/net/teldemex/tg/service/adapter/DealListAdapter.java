/*
 * Binds deals to listitem_deal rows and loads each picture through Universal Image Loader from an
 * address that ApiUrl builds. setDeals only swaps the reference; the caller has to notify the list
 * to redraw. Rows are reused, so getView sets every field on each call, or a reused row would keep
 * the previous deal's text.
 */
package net.teldemex.tg.service.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.www91woju.www.R;

import net.teldemex.tg.common.api.ApiUrl;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealList;

/**
 * One row per deal: picture, name, intro, current and former price, number sold.
 */
public class DealListAdapter extends BaseAdapter {

	private Context context;
	private DealList deals;
	private DisplayImageOptions imageOptions;

	public DealListAdapter(Context context, DealList deals) {
		this.context = context;
		this.deals = deals;
		// One options object is built per adapter and shared by all rows: a square placeholder
		// while loading, and the empty thumbnail for a missing address or a failed load. Images
		// are cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_image_square)
				.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
				.showImageOnFail(R.drawable.list_thumbnail_none_m)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void setDeals(DealList deals) {
		this.deals = deals;
	}

	@Override
	public int getCount() {
		// A null DealList and a null listDeal both count as zero rows.
		return deals == null || deals.listDeal == null ? 0 : deals.listDeal.size();
	}

	@Override
	public Object getItem(int position) {
		return deals.listDeal.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when none is passed in for reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_deal, parent, false);
		}
		Deal deal = deals.listDeal.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(deal.name);
		((TextView) convertView.findViewById(R.id.intro)).setText(deal.intro);
		((TextView) convertView.findViewById(R.id.nowprice)).setText("￥" + CommonUtils.formatNumber("" + deal.nowprice));
		// "" + deal.price turns the double into text before formatNumber, e.g. 12.5 becomes
		// "12.5".
		TextView price = (TextView) convertView.findViewById(R.id.price);
		price.setText("￥" + CommonUtils.formatNumber("" + deal.price));
		// OR adds the strike-through flag and keeps the other paint flags, so the former price
		// reads as crossed out.
		price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		((TextView) convertView.findViewById(R.id.sells)).setText("已售" + deal.sells_count);
		ImageLoader.getInstance().displayImage(ApiUrl.getInstance(context).getImageParams265(deal.img),
				(ImageView) convertView.findViewById(R.id.image), imageOptions);
		return convertView;
	}
}
