/*
 * Loads the city list on a background task, sorts it by index letter and shows a letter heading
 * above the first city of each group. The letter bar reports touches to a CityLetterListener, and
 * both that listener and HideLoadingRunnable are handed this activity. The list, adapter, overlay,
 * loading view and handler are exposed through public getters. Choosing a city saves it, starts
 * CityLoadTask, opens the main screen and closes this one.
 */
package net.teldemex.tg.citylist;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.citylist.CityLetterListener;
import net.teldemex.tg.service.datasource.CityListDataSource;
import net.teldemex.tg.service.loading.HideLoadingRunnable;
import net.teldemex.tg.service.model.City;
import net.teldemex.tg.service.task.CityLoadTask;

/**
 * City choice (first run): the shop's cities by index letter, with a letter bar beside the list.
 * The chosen city is stored as the default preferences myCityId/myCityName, then the main screen opens.
 */
public class CityListActivity extends BaseActivity {

	private final Handler handler = new Handler();
	private ListView cityListView;
	private CityAdapter cityAdapter;
	private View loadingView;
	private TextView overlayView;
	private boolean overlayShowing;

	/**
	 * Hides the letter overlay and clears the showing flag. It is a single shared instance, handed
	 * out by getHideOverlayRunnable.
	 */
	private final Runnable hideOverlayRunnable = new Runnable() {
		@Override
		public void run() {
			overlayView.setVisibility(View.GONE);
			setOverlayShowing(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.city_list_activity);
		setTitleText(R.string.city_choose_title);
		cityListView = (ListView) findViewById(R.id.city_list);
		loadingView = findViewById(R.id.city_loading);
		overlayView = (TextView) findViewById(R.id.city_overlay);
		cityAdapter = new CityAdapter(this);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseCity(cityAdapter.getItem(position));
			}
		});
		((LetterIndexView) findViewById(R.id.city_letters)).setCallback(new CityLetterListener(this));
		new CityListTask().execute();
	}

	private void chooseCity(City city) {
		// The city goes both into the stored preferences and into the application's fields.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("myCityId", city.cityid)
				.putString("myCityName", city.cityname).apply();
		TeldeMexApplication app = (TeldeMexApplication) getApplication();
		app.setMyCityId(city.cityid);
		app.setMyCityName(city.cityname);
		// CityLoadTask runs on its own; the main screen is launched and this screen finished
		// without waiting for it.
		new CityLoadTask(this).execute();
		CommonUtils.launchMain(this);
		finish();
	}

	public View getLoadingView() {
		return loadingView;
	}

	public Handler getHandler() {
		return handler;
	}

	public Runnable getHideOverlayRunnable() {
		return hideOverlayRunnable;
	}

	public void setOverlayShowing(boolean overlayShowing) {
		this.overlayShowing = overlayShowing;
	}

	public ListView getCityListView() {
		return cityListView;
	}

	public CityAdapter getCityAdapter() {
		return cityAdapter;
	}

	public TextView getOverlayView() {
		return overlayView;
	}

	@Override
	protected void onDestroy() {
		// Drops any pending overlay and loading runnables so none of them touches the views after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private class CityListTask extends AsyncTask<Void, Void, CityListDataSource> {
		@Override
		protected CityListDataSource doInBackground(Void... params) {
			return DataRepository.getInstance(CityListActivity.this).getCityList();
		}

		@Override
		protected void onPostExecute(CityListDataSource result) {
			if (result.code.equals("ok")) {
				cityAdapter.setCities(result.cityList);
			} else {
				CommonUtils.showError(CityListActivity.this, result);
			}
			// Posted whether or not the list loaded.
			handler.post(new HideLoadingRunnable(CityListActivity.this));
		}
	}

	/** Upper-case index letter of a city: the first letter of its shorthand, else '#'. */
	static char letterOf(City city) {
		String key = city.shorthand;
		// For example, "bj" gives 'B' and an empty or null shorthand gives '#'. "1x" gives '1',
		// which the range check then turns into '#'.
		char letter = key == null || key.length() == 0 ? '#' : Character.toUpperCase(key.charAt(0));
		return letter >= 'A' && letter <= 'Z' ? letter : '#';
	}

	public static class CityAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final ArrayList<City> cities = new ArrayList<City>();

		CityAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		void setCities(ArrayList<City> list) {
			cities.clear();
			// Copied into the adapter's own list so that sorting leaves the task's list alone.
			cities.addAll(list);
			// '#' sorts before 'A', so cities without a letter come first. Collections.sort is
			// stable, so cities that share a letter keep the server's order.
			Collections.sort(cities, new Comparator<City>() {
				@Override
				public int compare(City a, City b) {
					return Character.compare(letterOf(a), letterOf(b));
				}
			});
			notifyDataSetChanged();
		}

		/** First row whose letter is the given one (any case), else the next letter's; the last row when none follows. */
		public int getPositionForSection(int letter) {
			// For example, with rows lettered #, A, B, D, the letter 'c' becomes 'C' and returns
			// 3, the D row. '#' returns 0, since every letter is at least '#'.
			char wanted = Character.toUpperCase((char) letter);
			for (int i = 0; i < cities.size(); i++) {
				if (letterOf(cities.get(i)) >= wanted) {
					return i;
				}
			}
			// With no match this is the last row, or -1 when the list is empty.
			return cities.size() - 1;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public City getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the heading's visibility must be set on every call, not only
			// when the heading is shown.
			View row = convertView != null ? convertView : inflater.inflate(R.layout.city_list_item, parent, false);
			char letter = letterOf(cities.get(position));
			TextView letterView = (TextView) row.findViewById(R.id.city_letter);
			letterView.setText(String.valueOf(letter));
			// This relies on the sorted order: a heading shows on the first row and wherever the
			// letter changes from the row above.
			letterView.setVisibility(position == 0 || letterOf(cities.get(position - 1)) != letter ? View.VISIBLE : View.GONE);
			((TextView) row.findViewById(R.id.city_name)).setText(cities.get(position).cityname);
			return row;
		}
	}
}
