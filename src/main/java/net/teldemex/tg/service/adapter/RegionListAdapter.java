/*
 * Marks the highlighted filter row by position: the row whose index equals selectedIndex.
 * setSelectedIndex moves the mark at the next bind.
 */
package net.teldemex.tg.service.adapter;

import android.app.Activity;

import java.util.ArrayList;

import net.teldemex.tg.service.model.Region;

/**
 * Left list of the region filter: one row per region, the selected one highlighted.
 */
public class RegionListAdapter extends FilterListAdapter<Region> {

	private int selectedIndex;

	public RegionListAdapter(Activity activity, ArrayList<Region> regions, int selectedIndex) {
		super(activity, regions);
		this.selectedIndex = selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	protected String getText(Region region) {
		return region.name;
	}

	@Override
	protected boolean isSelected(int position, Region region) {
		// An index outside the list, such as -1, marks no row.
		return position == selectedIndex;
	}
}
