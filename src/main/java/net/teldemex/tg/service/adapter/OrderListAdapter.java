/*
 * Shows the orders loaded so far and, while more pages remain, a last row whose tap calls
 * OnRetryListener. Two view types keep reused order rows and footer rows apart. In edit mode,
 * unpaid orders get a check box whose state comes from selectedOrderIds, and noPicMode replaces
 * picture loading with a fixed thumbnail. The setters only change fields; the list shows the
 * changes when the caller refreshes it.
 */
package net.teldemex.tg.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.common.api.ApiUrl;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.service.model.OrderList;

/**
 * One row per order (picture, name, amount, state; a check box in edit mode for unpaid orders),
 * then a "load more" row while pages remain. The tab's paid filter is not needed: rows show their own state.
 */
public class OrderListAdapter extends BaseAdapter {

	public interface OnRetryListener {
		void onRetry();
	}

	private Context context;
	private OrderList orderList;
	private OnRetryListener retryListener;
	/**
	 * Starts empty so contains works in getView before any setter call; setSelectedOrderIds then
	 * stores the caller's own list, so later edits to it show at the next bind.
	 */
	private List<String> selectedOrderIds = new ArrayList<String>();
	private boolean editMode;
	private boolean noPicMode;
	private DisplayImageOptions imageOptions;

	public OrderListAdapter(Context context, OrderList orderList, String paidFilter) {
		this.context = context;
		this.orderList = orderList;
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_image_square)
				.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
				.showImageOnFail(R.drawable.list_thumbnail_none_m)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void setOnRetryListener(OnRetryListener listener) {
		this.retryListener = listener;
	}

	public void setOrderList(OrderList orderList) {
		this.orderList = orderList;
	}

	public void setSelectedOrderIds(List<String> ids) {
		this.selectedOrderIds = ids;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setNoPicMode(boolean noPicMode) {
		this.noPicMode = noPicMode;
	}

	private boolean hasMore() {
		// Example: 10 orders with pagenow 2 and pageall 3 give true. An empty list never gets a
		// footer, whatever the page numbers say.
		return orderList != null && orderList.listOrder.size() > 0 && orderList.pagenow < orderList.pageall;
	}

	@Override
	public int getCount() {
		if (orderList == null) {
			return 0;
		}
		// In that example the count is 10 + 1 = 11, and position 10 is the footer.
		return orderList.listOrder.size() + (hasMore() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// The footer position returns null.
		return position < orderList.listOrder.size() ? orderList.listOrder.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types make ListView pass only a same-type view for reuse, so a footer is never
		// handed an order row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < orderList.listOrder.size() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 1) {
			// The cast holds because of that type split: a reused view at a footer position is
			// always a footer TextView.
			TextView more = (TextView) convertView;
			if (more == null) {
				more = new TextView(context);
				// 12 dp in pixels, e.g. a density of 2.0 gives 24.
				int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
				more.setPadding(pad, pad, pad, pad);
				more.setText("正在加载更多订单, 点击重新加载");
				// The listener is set only when the footer is created. It reads retryListener when
				// clicked, so a listener set later still applies.
				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (retryListener != null) {
							retryListener.onRetry();
						}
					}
				});
			}
			return more;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_order, parent, false);
		}
		Order order = orderList.listOrder.get(position);
		// Paid state comes from order.process through isUnpaid.
		boolean unpaid = isUnpaid(order);
		((TextView) convertView.findViewById(R.id.title)).setText(order.product != null ? order.product.name
				: order.sellername);
		((TextView) convertView.findViewById(R.id.price)).setText("￥" + CommonUtils.formatNumber(order.paymoney));
		((TextView) convertView.findViewById(R.id.status)).setText(unpaid ? "待付款" : "已付款");
		CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
		// The box shows only in edit mode on unpaid orders. The checked state is set even when
		// hidden, so a reused row drops an old tick.
		check.setVisibility(editMode && unpaid ? View.VISIBLE : View.GONE);
		check.setChecked(selectedOrderIds.contains(order.orderid));
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// No-picture mode shows the fixed empty thumbnail and skips the image loader.
		if (noPicMode) {
			image.setImageResource(R.drawable.list_thumbnail_none_m);
		} else {
			ImageLoader.getInstance().displayImage(ApiUrl.getInstance(context).getImageParams265(order.img), image,
					imageOptions);
		}
		return convertView;
	}

	private static boolean isUnpaid(Order order) {
		// Only these two process values mean unpaid; any other value, null included, counts as
		// paid, because equals is called on the literal.
		return "WAIT_BUYER_PAY".equals(order.process) || "__CREATE__".equals(order.process);
	}

}
