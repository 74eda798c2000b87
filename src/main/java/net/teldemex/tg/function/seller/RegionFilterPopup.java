/*
 * Shows a two-column drop-down for picking a region and then, optionally, one of its streets, and
 * reports the choice through FilterCallback. The left list holds the application city's regions.
 * Tapping a region that has streets fills the right list, while tapping one without streets
 * reports it at once and closes the popup. pendingRegionIndex keeps the last committed region and
 * selectedStreetId the last committed street, and toggle restores both before showing, so browsing
 * a region without picking a street is dropped on reopen. setCallback must be called before toggle
 * or any tap, since every choice and every dismissal calls the callback without a null check.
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

import com.www91woju.www.R;

import java.util.ArrayList;

import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.service.adapter.RegionListAdapter;
import net.teldemex.tg.service.adapter.StreetListAdapter;
import net.teldemex.tg.service.model.Region;
import net.teldemex.tg.service.model.Street;

public class RegionFilterPopup extends PopupWindow {
	private ArrayList<Region> regions;
	private ArrayList<Street> streets;
	private ListView regionList;
	private ListView streetList;
	private RegionListAdapter regionAdapter;
	private StreetListAdapter streetAdapter;
	private FilterCallback callback;
	/**
	 * Region whose streets are currently listed; showStreets sets it to -1 when the region has
	 * none.
	 */
	private int selectedRegionIndex = 0;
	/**
	 * Region committed by the last reported choice; toggle reopens on it.
	 */
	private int pendingRegionIndex = 0;
	/**
	 * Street id of the last committed choice; "0" is what gets reported when a whole region is
	 * chosen without a street.
	 */
	private String selectedStreetId = "0";

	public void setCallback(FilterCallback callback) {
		this.callback = callback;
	}

	public RegionFilterPopup(final Activity activity) {
		super(activity, null);
		final LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.category_filter_layout,
				null);

		regionList = (ListView) contentView.findViewById(R.id.group_list);
		regionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// This branch is only browsing: it highlights the region and lists its streets,
				// but reports nothing and leaves pendingRegionIndex unchanged.
				if (regions.get(pos).streets != null
						&& regions.get(pos).streets.size() > 0) {
					streets = regions.get(pos).streets;
					streetAdapter.setStreets(streets);
					streetAdapter.setSelectedId(selectedStreetId);
					selectedRegionIndex = pos;
					regionAdapter.setSelectedIndex(selectedRegionIndex);
					regionAdapter.notifyDataSetChanged();
					streetAdapter.notifyDataSetChanged();
				} else {
					// The region has no streets, so it is committed directly with street id "0".
					selectedStreetId = "0";
					pendingRegionIndex = pos;
					callback.onRegionChosen(regions.get(pos).name, "0", regions.get(pos).id);
					dismiss();
				}
			}
		});
		regions = ((TeldeMexApplication) activity.getApplication())
				.getCity().regions;
		regionAdapter = new RegionListAdapter(activity, regions, pendingRegionIndex);
		regionList.setAdapter(regionAdapter);

		streetList = (ListView) contentView.findViewById(R.id.child_list);
		streetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Row 0 of the street list is treated as the whole selected region, so the
				// region's name is reported instead of the street's, while the stored street id
				// still comes from that row.
				if (pos == 0) {
					callback.onRegionChosen(regions.get(selectedRegionIndex).name, "0", regions.get(selectedRegionIndex).id);
				} else {
					callback.onRegionChosen(streets.get(pos).name,
							streets.get(pos).id, regions.get(selectedRegionIndex).id);
				}
				selectedStreetId = streets.get(pos).id;
				pendingRegionIndex = selectedRegionIndex;
				dismiss();
			}
		});
		streets = new ArrayList<Street>();
		streetAdapter = new StreetListAdapter(activity, streets, selectedStreetId);
		streetList.setAdapter(streetAdapter);

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				callback.setIndicatorVisibility(View.GONE);
			}
		});
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenHeight = metric.heightPixels;
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Height is 60% of the screen, e.g. 1152 px on a 1920 px tall display.
		setHeight((int) (0.6 * screenHeight));
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x0000));
		setAnimationStyle(R.style.push_no);
		update();
	}

	public void toggle(View anchor) {
		if (!isShowing()) {
			// The highlight and street list are reset to the committed region, which drops any
			// uncommitted browsing from the previous opening.
			regionAdapter.setSelectedIndex(pendingRegionIndex);
			regionAdapter.notifyDataSetChanged();
			showStreets(pendingRegionIndex);
			showAsDropDown(anchor);
			callback.setIndicatorVisibility(View.VISIBLE);
		} else {
			dismiss();
		}
	}

	private void showStreets(int pos) {
		if (regions.get(pos).streets != null
				&& regions.get(pos).streets.size() > 0) {
			selectedRegionIndex = pos;
			streets = regions.get(pos).streets;
			streetAdapter.setStreets(streets);
			streetAdapter.setSelectedId(selectedStreetId);
			streetAdapter.notifyDataSetChanged();
		} else {
			// With no streets for this region, the street list is emptied and no region counts as
			// being browsed.
			selectedRegionIndex = -1;
			streetAdapter.setStreets(new ArrayList<Street>());
			streetAdapter.notifyDataSetChanged();
		}
	}

	public interface FilterCallback {
		public void onRegionChosen(String selectName,String streetId, String regionId);
		public void setIndicatorVisibility(int visibility);
	}
}
