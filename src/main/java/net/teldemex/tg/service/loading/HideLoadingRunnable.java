/*
 * Hides the CityListActivity loading view when run, using INVISIBLE so the view keeps its layout
 * space, and does nothing if the view is null.
 */
package net.teldemex.tg.service.loading;

import android.view.View;

import net.teldemex.tg.citylist.CityListActivity;

public class HideLoadingRunnable implements Runnable{

	private CityListActivity activity;
	
	public HideLoadingRunnable(CityListActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		if(activity.getLoadingView() != null ){
			activity.getLoadingView().setVisibility(View.INVISIBLE);
		}	
	}
}
