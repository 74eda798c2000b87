/*
 * Shows a drop-down list of the application's sort keys and reports the tapped key through
 * SortCallback, flagging whether it is the location sort. Choosing the key "location" needs a
 * known longitude and latitude. Without them it asks the application for a location, shows a wait
 * message and closes without reporting anything. setCallback must be called before toggle or any
 * tap, since choosing and dismissing both call the callback without a null check.
 */
package net.teldemex.tg.function.seller;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;

import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.adapter.SortKeyListAdapter;
import net.teldemex.tg.service.model.SortKey;

public class SortPopup extends PopupWindow {
	private TeldeMexApplication application;

	private ArrayList<SortKey> sortKeys;
	private ListView sortList;
	private SortKeyListAdapter sortAdapter;
	private SortCallback callback;

	public void setCallback(SortCallback callback) {
		this.callback = callback;
	}

	public SortPopup(final Activity activity) {
		super(activity, null);
		application = (TeldeMexApplication) activity.getApplication();

		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popup_sort, null);
		this.sortList = (ListView) contentView.findViewById(R.id.sortlist);
		this.sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Only the key string "location" triggers the position check; every other key is
				// reported with isLocation false.
				if (sortKeys.get(pos).key.equals("location")) {
					if (application.getLongitude() == null || application.getLatitude() == null) {
						// The popup closes without a callback, and the message asks the user to
						// retry later.
						application.requestLocation();
						CommonUtils.showToast(activity, "正在获取位置信息，请稍后重试", Toast.LENGTH_SHORT);
						dismiss();
						return;
					} else {
						callback.onSortChosen(sortKeys.get(pos).name, sortKeys.get(pos).key, true);
					}
				} else {
					callback.onSortChosen(sortKeys.get(pos).name, sortKeys.get(pos).key, false);
				}
				dismiss();
			}
		});

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				callback.setIndicatorVisibility(View.GONE);
			}
		});
		sortKeys = ((TeldeMexApplication) activity.getApplication()).getSortKeys();
		sortAdapter = new SortKeyListAdapter(activity, sortKeys);
		this.sortList.setAdapter(sortAdapter);

		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenHeight = metric.heightPixels;

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// With more than eight keys the list is capped at half the screen and scrolls, e.g. 960 px
		// on a 1920 px display; with eight or fewer it wraps its content.
		if (sortKeys.size() > 8) {
			setHeight((int) (0.5 * screenHeight));
		} else {
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent background is set together with outside touchability, because PopupWindow
		// on older Android releases only dismisses on outside touches when it has a background.
		setBackgroundDrawable(new ColorDrawable(0x0000));
		setAnimationStyle(R.style.push_no);
		update();
	}

	public void toggle(View anchor) {
		// Each call flips between showing below the anchor and dismissing; the dismiss listener
		// hides the indicator again.
		if (!isShowing()) {
			showAsDropDown(anchor);
			callback.setIndicatorVisibility(View.VISIBLE);
		} else {
			dismiss();
		}
	}

	public interface SortCallback {
		public void onSortChosen(String selectName, String sortStr, boolean isLocation);
		public void setIndicatorVisibility(int visibility);
	}
}
