package net.teldemex.tg.service.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.www91woju.www.R;

import java.util.ArrayList;

/**
 * Rows of the filter drop-downs: one listitem_filter row per item, with its text, highlighted where
 * isSelected says so (as "activated": ListView resets a row's "selected" state when it lays it out).
 */
public abstract class FilterListAdapter<T> extends BaseAdapter {

	private Activity activity;
	protected ArrayList<T> items;

	protected FilterListAdapter(Activity activity, ArrayList<T> items) {
		this.activity = activity;
		this.items = items;
	}

	protected abstract String getText(T item);

	protected boolean isSelected(int position, T item) {
		return false;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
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
		T item = items.get(position);
		((TextView) convertView.findViewById(R.id.text)).setText(getText(item));
		convertView.setActivated(isSelected(position, item));
		return convertView;
	}
}
