/*
 * Drives the city list's letter index: showLetter scrolls the list to the adapter's section for
 * the letter and shows it uppercased in the overlay, and hideOverlay schedules the overlay to hide
 * 500 ms later.
 */
package net.teldemex.tg.service.citylist;

import android.view.View;

import net.teldemex.tg.citylist.CityListActivity;
import net.teldemex.tg.service.callback.CityLetterCallback;

public class CityLetterListener implements CityLetterCallback {
	private CityListActivity activity;
	public CityLetterListener(CityListActivity activity){
		this.activity=activity;
	}
	@Override
	public void hideOverlay() {
		if(activity!=null){
			// Removing the pending runnable first restarts the 500 ms delay on each call rather
			// than queuing several hides.
			activity.getHandler().removeCallbacks(activity.getHideOverlayRunnable());
			activity.getHandler().postDelayed(activity.getHideOverlayRunnable(), 500);
		}
	}
	@Override
	public void showLetter(char letter) {
		if(activity!=null){
			activity.setOverlayShowing(true);
			activity.getCityListView().setSelectionFromTop(activity.getCityAdapter().getPositionForSection(letter), 0);
			activity.getOverlayView().setText(String.valueOf(letter).toUpperCase());	
			activity.getOverlayView().setVisibility(View.VISIBLE);
		}
	}
	
}
