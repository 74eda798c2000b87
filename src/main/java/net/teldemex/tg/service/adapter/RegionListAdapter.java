package net.teldemex.tg.service.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.www91woju.www.R;

import java.util.ArrayList;

import net.teldemex.tg.service.model.Region;

/**
 * Left list of the region filter: one row per region, the selected one highlighted.
 */
public class RegionListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Region> regions;
	private int selectedIndex;

	public RegionListAdapter(Activity activity, ArrayList<Region> regions, int selectedIndex) {
		this.activity = activity;
		this.regions = regions;
		this.selectedIndex = selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return regions == null ? 0 : regions.size();
	}

	@Override
	public Object getItem(int position) {
		return regions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.listitem_filter, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(regions.get(position).name);
		convertView.setSelected(position == selectedIndex);
		return convertView;
	}
}
