/*
 * Feeds a ListView with one row per seller from a paged Sellers result, plus a trailing loading
 * footer whenever more pages remain. getCount recomputes and caches sellerCount, and getSeller and
 * getItemViewType use that value to tell seller rows from the footer. Those lookups therefore rely
 * on getCount having run for the current data, as ListView does before requesting views. getView
 * inflates a view and a holder per view type on first use, then binds name, rating, price,
 * category, street and optional distance, and hides the picture when no-picture mode is on and the
 * device is on mobile data.
 */
package net.teldemex.tg.function.seller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.www91woju.www.R;

import net.teldemex.tg.common.api.ApiUrl;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.NetUtils;
import net.teldemex.tg.common.views.PointsLoopView;
import net.teldemex.tg.service.model.Seller;
import net.teldemex.tg.service.model.Sellers;

public class SellerListAdapter extends BaseAdapter {

	/**
	 * Two view types let ListView recycle seller rows and the footer separately, so a recycled
	 * convertView always carries the holder class expected for its position.
	 */
	private final int TYPE_ITEM = 0;

	private final int TYPE_FOOTER = 1;

	private final int TYPE_COUNT = 2;

	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private Sellers sellers;
	private boolean wifiOnlyImages = false;
	/**
	 * Size of the seller list as of the last getCount call; positions at or beyond it are not
	 * sellers.
	 */
	private int sellerCount = 0;

	/**
	 * Set by the owner to show distances; rows whose gdistance is null still show blank.
	 */
	public boolean showDistance = false;

	public SellerListAdapter(Context context, Sellers sellers) {
		this.context = context;
		this.sellers = sellers;
		imageLoader = ImageLoader.getInstance();
		initImageOptions();
	}

	public void setSellers(Sellers sellers) {
		this.sellers = sellers;
	}

	/** With noPic set, rows show no picture while on mobile data. */
	public void setNoPicMode(boolean noPic) {
		this.wifiOnlyImages = noPic;
	}

	private void initImageOptions() {
		// Images are cached in memory and on disk; a placeholder shows while loading, and a
		// no-thumbnail drawable shows for empty or failing URLs.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_image_square)
				.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
				.showImageOnFail(R.drawable.list_thumbnail_none_m).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null or empty list yields zero rows, so no footer is shown either.
		if (sellers.listSeller != null) {
			sellerCount = sellers.listSeller.size();
			if (sellerCount > 0) {
				// E.g. 20 sellers on page 1 of 3 give 21 rows with position 20 as the footer,
				// while on the last page the count is exactly 20.
				count = sellerCount;
				// 还有下一页时多出一行页脚
				if (sellers.pagenow < sellers.pageall) {
					count += 1;
				}
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getSeller(position);
	}
	
	public Seller getSeller(int position) {
		// Returns null for the footer position, so callers must check the view type first.
		if (position < sellerCount) {
			return sellers.listSeller.get(position);
		} else {
			return null;
		}
	}

	@Override
	public int getItemViewType(int position) {
		int type = TYPE_ITEM;
		// Only the position just past the last seller can be the footer, since getCount adds at
		// most one extra row.
		if (position == sellerCount) {
			type = TYPE_FOOTER;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class FooterHolder {
		PointsLoopView loadingView;
	}

	class ViewHolder {
		ImageView sellerImage;
		TextView sellerName;
		RatingBar ratingBar;
		TextView commentCount;
		TextView priceText;
		TextView categoryText;
		TextView areaText;
		TextView distanceText;
		TextView discountBadge;
		TextView payTagText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewtype = getItemViewType(position);
		// Only fresh views are inflated; a recycled view already carries the holder for its type
		// through setTag.
		if (convertView == null) {
			switch (viewtype) {
			case TYPE_ITEM:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listitem_poi, null);
				ViewHolder holder = new ViewHolder();
				// 图片
				holder.sellerImage = (ImageView) convertView
						.findViewById(R.id.image);
				// 店名
				holder.sellerName = (TextView) convertView
						.findViewById(R.id.name);
				// 评分条
				holder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.avg_score_rating);
				// 评论数
				holder.commentCount = (TextView) convertView
						.findViewById(R.id.rating_count);
				// 标签－人均价格
				holder.priceText = (TextView) convertView
						.findViewById(R.id.price);
				// 标签－分类
				holder.categoryText = (TextView) convertView
						.findViewById(R.id.cate);
				// 标签－商圈
				holder.areaText = (TextView) convertView.findViewById(R.id.area);
				// 标签－距离
				holder.distanceText = (TextView) convertView
						.findViewById(R.id.distance);
				holder.discountBadge = (TextView) convertView
						.findViewById(R.id.discount_container);
				 holder.payTagText = (TextView) convertView
						.findViewById(R.id.tag_pay_seller);
				convertView.setTag(holder);
				break;

			case TYPE_FOOTER:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_footer_more, null);
				FooterHolder footerholder = new FooterHolder();
				footerholder.loadingView = (PointsLoopView) convertView
						.findViewById(R.id.more);
				convertView.setTag(footerholder);
				break;

			default:
				break;
			}
		}

		// 填数据部分
		switch (viewtype) {
		case TYPE_ITEM:
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			String imgsrc = ApiUrl.getInstance(context).getImageParams265(
					getSeller(position).img);

			// Errors while checking the network or starting the image load are printed, and the
			// rest of the row is still bound.
			try {
				// 是否load image
				if (wifiOnlyImages && NetUtils.isMobileNetwork(context)) {
					viewHolder.sellerImage.setVisibility(View.GONE);
				} else {
					viewHolder.sellerImage.setVisibility(View.VISIBLE);
					imageLoader.displayImage(imgsrc,
							viewHolder.sellerImage, imageOptions);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Distance text is cleared rather than hidden, so a recycled row never keeps another
			// seller's distance.
			if (showDistance && getSeller(position).gdistance != null) {
				viewHolder.distanceText.setText(CommonUtils.formatDistance(getSeller(position).gdistance));
			} else {
				viewHolder.distanceText.setText("");
			}
			viewHolder.sellerName.setText(getSeller(position).sellername);
			viewHolder.priceText.setText("人均"+getSeller(position).price_avg+"元");
			viewHolder.ratingBar.setRating(getSeller(position).commentscore);
			viewHolder.commentCount.setText(getSeller(position).commentnums+"评价");
			viewHolder.categoryText.setText(getSeller(position).category);
			viewHolder.areaText.setText(getSeller(position).street);
			 // The badge shows for any assure_money other than null or "0"; both branches set
			 // visibility, so recycled rows are reset.
			 if(getSeller(position).assure_money != null && !getSeller(position).assure_money.equals("0")){
				 viewHolder.discountBadge.setVisibility(View.VISIBLE);
			 }else{
				 viewHolder.discountBadge.setVisibility(View.GONE);
			 }

			// Any non-null is_paybill value shows the pay tag, whatever its content.
			viewHolder.payTagText.setVisibility(getSeller(position).is_paybill == null ? View.GONE : View.VISIBLE);
			break;

		case TYPE_FOOTER:
			FooterHolder footerHolder = (FooterHolder) convertView.getTag();
			// The footer restarts its loading animation each time it is bound for display.
			footerHolder.loadingView.setText("加载中");
			footerHolder.loadingView.startLoop();
			break;
		default:
			break;
		}
		return convertView;
	}
}
