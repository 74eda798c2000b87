package net.teldemex.tg.service.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.www91woju.www.R;

import java.util.ArrayList;

import net.teldemex.tg.service.model.SortKey;

/**
 * Rows of the sort drop-down, one per sort key name.
 */
public class SortKeyListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<SortKey> sortKeys;

	public SortKeyListAdapter(Activity activity, ArrayList<SortKey> sortKeys) {
		this.activity = activity;
		this.sortKeys = sortKeys;
	}

	@Override
	public int getCount() {
		return sortKeys == null ? 0 : sortKeys.size();
	}

	@Override
	public Object getItem(int position) {
		return sortKeys.get(position);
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
		((TextView) convertView.findViewById(R.id.text)).setText(sortKeys.get(position).name);
		return convertView;
	}
}
