/*
 * Marks the chosen street by id instead of position, so the mark follows the street when
 * setStreets swaps in another list.
 */
package net.teldemex.tg.service.adapter;

import android.app.Activity;

import java.util.ArrayList;

import net.teldemex.tg.service.model.Street;

/**
 * Right list of the region filter: the streets of one region, the chosen one highlighted.
 */
public class StreetListAdapter extends FilterListAdapter<Street> {

	private String selectedId;

	public StreetListAdapter(Activity activity, ArrayList<Street> streets, String selectedId) {
		super(activity, streets);
		this.selectedId = selectedId;
	}

	public void setStreets(ArrayList<Street> streets) {
		// Writes the inherited items field directly; rows change once the caller notifies the
		// list.
		items = streets;
	}

	public void setSelectedId(String selectedId) {
		this.selectedId = selectedId;
	}

	@Override
	protected String getText(Street street) {
		return street.name;
	}

	@Override
	protected boolean isSelected(int position, Street street) {
		// A null street id never matches, and a null selectedId matches nothing.
		return street.id != null && street.id.equals(selectedId);
	}
}
