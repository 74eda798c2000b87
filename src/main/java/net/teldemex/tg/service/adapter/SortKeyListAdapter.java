package net.teldemex.tg.service.adapter;

import android.app.Activity;

import java.util.ArrayList;

import net.teldemex.tg.service.model.SortKey;

/**
 * Rows of the sort drop-down, one per sort key name.
 */
public class SortKeyListAdapter extends FilterListAdapter<SortKey> {

	public SortKeyListAdapter(Activity activity, ArrayList<SortKey> sortKeys) {
		super(activity, sortKeys);
	}

	@Override
	protected String getText(SortKey sortKey) {
		return sortKey.name;
	}
}
