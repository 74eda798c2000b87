package net.teldemex.tg.service.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.www91woju.www.R;

import java.util.ArrayList;

import net.teldemex.tg.service.model.Street;

/**
 * Right list of the region filter: the streets of one region, the chosen one highlighted.
 */
public class StreetListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Street> streets;
	private String selectedId;

	public StreetListAdapter(Activity activity, ArrayList<Street> streets, String selectedId) {
		this.activity = activity;
		this.streets = streets;
		this.selectedId = selectedId;
	}

	public void setStreets(ArrayList<Street> streets) {
		this.streets = streets;
	}

	public void setSelectedId(String selectedId) {
		this.selectedId = selectedId;
	}

	@Override
	public int getCount() {
		return streets == null ? 0 : streets.size();
	}

	@Override
	public Object getItem(int position) {
		return streets.get(position);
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
		Street street = streets.get(position);
		((TextView) convertView.findViewById(R.id.text)).setText(street.name);
		convertView.setSelected(street.id != null && street.id.equals(selectedId));
		return convertView;
	}
}
