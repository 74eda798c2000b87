/*
 * Holds app-wide state: onCreate starts the map, push, share, image and location libraries, and
 * the object then keeps shared lookup data (categories, sort keys, city, company) and the device's
 * last location. The lookup getters never block. On null they start a background load task and
 * return null, and the matching setters store the loaded value. The check methods run the same
 * load but add a toast, and they tell callers whether the data can be used yet. LocationReceiver
 * gets each location fix, writes the location fields and broadcasts success or failure.
 */
package net.teldemex.tg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.Set;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.task.CategoryLoadTask;
import net.teldemex.tg.service.task.CityLoadTask;
import net.teldemex.tg.service.task.CompanyLoadTask;
import net.teldemex.tg.service.task.SortKeyLoadTask;
import net.teldemex.tg.service.model.Catagory;
import net.teldemex.tg.service.model.City;
import net.teldemex.tg.service.model.Company;
import net.teldemex.tg.service.model.SortKey;
import net.teldemex.tg.service.store.AccountTokenStore;

/**
 * Extends MultiDexApplication so the app can run from more than one dex file on older platforms.
 */
public class TeldeMexApplication extends MultiDexApplication {

	// 定位相关
	public LocationClient locationClient;
	public LocationReceiver locationListener;
	/**
	 * Cached token. Null means it was not read yet or the store had none; see getUserToken.
	 */
	private String userToken;
	private City city;
	private Company company;
	/**
	 * Null and empty mean different things to the check methods: null means still loading, and an
	 * empty list means none has been configured.
	 */
	private ArrayList<Catagory> categories;
	private ArrayList<SortKey> sortKeys;

	/**
	 * Filled from each successful location fix. It is separate from myCityName, which comes from
	 * preferences.
	 */
	private String cityName;

	private String myCityId;

	private String myCityName;
	
	private String address;
	
	/**
	 * Boxed so that null can mean no fix has arrived yet.
	 */
	private Double longitude;

	private Double latitude;

	@Override
	public void onCreate() {
		super.onCreate();
		// 在使用SDK各组件之前初始化context信息
		SDKInitializer.initialize(this);

		// Push starts only when the new-deal push setting is on. A missing setting counts as on,
		// because the default passed is true.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("net.teldemex.tg.intent.setting.SETTING_NEWDEAL_PUSH", true)) {
			JPushInterface.init(this);
		}
		// The alias is set whether or not init ran above. The callback ignores the response code.
		JPushInterface.setAlias(this, "king", new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {

			}
		});

		ShareSDK.initSDK(this);

		// init image loader config
		initImageLoader(getApplicationContext());

		this.locationClient = new LocationClient(getApplicationContext());
		this.locationListener = new LocationReceiver();
		this.locationClient.registerLocationListener(locationListener);
		this.initLocation();
		// The listener is registered and the options are set before start, so the first fix
		// already uses those options and reaches the receiver.
		this.locationClient.start();
		
	}

	/**
	 * Asks for a fix outside the periodic schedule. The location arrives through LocationReceiver;
	 * the int returned is only the client's status for the request.
	 */
	public int requestLocation() {
		return this.locationClient.requestLocation();
	}

	/**
	 * The token is read from the store once and cached. A null from the store is not cached, so
	 * the next call reads the store again. Not named getUserId: the host's android-all has a
	 * hidden int Context.getUserId() that a String getter cannot override.
	 */
	public String getUserToken() {
		if (userToken == null) {
			userToken = AccountTokenStore.getInstance(this).loadToken();
		}
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	/**
	 * Never waits for data. While categories is null, each call starts another load (if none is running)
	 * and returns null; the list arrives later through setCategories.
	 */
	public ArrayList<Catagory> getCategories() {
		if (categories == null) {
			// A task object is built on every call while categories is null, but it runs only when
			// the class-wide idle flag shows no load is running.
			CategoryLoadTask task = new CategoryLoadTask(this);
			if (CategoryLoadTask.idle)
				task.execute();
		}
		return categories;
	}

	/**
	 * Returns true only for a loaded, non-empty list. For example, null shows the loading toast
	 * and may start a load, and an empty list shows the not-configured toast; both cases return
	 * false.
	 */
	public boolean checkCategories(Context context) {
		boolean passed = false;
		if (categories == null) {
			CommonUtils.showToast(context, "获取分类数据中,请稍后！");
			if (CategoryLoadTask.idle) {
				new CategoryLoadTask(this).execute();
			}
		} else if (categories.size() < 1) {
			CommonUtils.showToast(context, "官方暂未设置分类");
		} else {
			passed = true;
		}
		return passed;
	}

	public void setCategories(ArrayList<Catagory> categories) {
		this.categories = categories;
	}

	public ArrayList<SortKey> getSortKeys() {
		if (sortKeys == null) {
			// Same load-on-null pattern as getCategories, using SortKeyLoadTask and its own idle
			// flag.
			SortKeyLoadTask task = new SortKeyLoadTask(this);
			if (SortKeyLoadTask.idle)
				task.execute();
		}
		return sortKeys;
	}

	/**
	 * Same three outcomes as checkCategories, applied to sortKeys.
	 */
	public boolean checkSortKeys(Context context) {
		boolean passed = false;
		if (sortKeys == null) {
			CommonUtils.showToast(context, "获取排序数据中,请稍后！");
			if (SortKeyLoadTask.idle) {
				new SortKeyLoadTask(this).execute();
			}
		} else if (sortKeys.size() < 1) {
			CommonUtils.showToast(context, "官方暂未设置排序");
		} else {
			passed = true;
		}
		return passed;
	}

	public void setSortKeys(ArrayList<SortKey> sortKeys) {
		this.sortKeys = sortKeys;

	}

	public City getCity() {
		if (city == null) {
			if (CityLoadTask.idle)
				new CityLoadTask(this).execute();
		}
		return city;
	}

	/**
	 * Passes only when the loaded city has at least one region. A city with an empty region list
	 * counts as not configured.
	 */
	public boolean checkCity(Context context) {
		boolean passed = false;
		if (city == null) {
			CommonUtils.showToast(context, "获取商区数据中,请稍后！");
			CityLoadTask task = new CityLoadTask(this);
			if (CityLoadTask.idle)
				task.execute();
		} else if (city.regions.size() < 1) {
			CommonUtils.showToast(context, "官方暂未设置该城市区域");
		} else {
			passed = true;
		}
		return passed;
	}

	public void setCity(City city) {
		this.city = city;
	}

	/**
	 * Unlike the other loaders, no idle flag is checked here.
	 */
	public Company getCompany() {
		// Every call made while company is null executes another CompanyLoadTask.
		if (company == null) {
			new CompanyLoadTask(this).execute();
		}
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	/**
	 * @return the cityName
	 */
	public String getCityName() {
		return cityName;
	}

	/**
	 * @param cityName
	 *            the cityName to set
	 */
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getMyCityId() {
		// Read lazily from default preferences. A value passed to setMyCityId stays in memory only
		// and is not written back. If the preference is absent, each call reads preferences again.
		if (myCityId == null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			myCityId = prefs.getString("myCityId", null);
		}
		return myCityId;
	}

	public void setMyCityId(String myCityId) {
		this.myCityId = myCityId;
	}

	public String getMyCityName() {
		// Same lazy preference read as getMyCityId, under the myCityName key.
		if (myCityName == null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			myCityName = prefs.getString("myCityName", null);
		}
		return myCityName;
	}

	public void setMyCityName(String myCityName) {
		this.myCityName = myCityName;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the longitude
	 */
	public Double getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the latitude
	 */
	public Double getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Static, and must run before ImageLoader.getInstance() is used to load images. LIFO order
	 * loads the most recently requested images first. Thread priority is NORM_PRIORITY - 2 = 3.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheExtraOptions(480, 800)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	private void initLocation() {

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		// 1800000 ms is 30 minutes between periodic fixes.
		option.setScanSpan(1800000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setCoorType("bd09ll"); // 百度经纬度坐标系
		this.locationClient.setLocOption(option);
	}

	/**
	 * A non-static inner class, so it can write the outer application's fields and call
	 * sendBroadcast on it.
	 */
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each callback sends exactly one broadcast: either the ok action or the fail action.
			Intent intent = new Intent();
			// 定位结果
			if (location != null
					&& (location.getLocType() == BDLocation.TypeGpsLocation
							|| location.getLocType() == 65
							|| location.getLocType() == 161 || location
							.getLocType() == 66)) {
				// Fields are written before the broadcast, so receivers of the ok action read the
				// new values. A failed or null fix leaves the previous values unchanged.
				TeldeMexApplication.this.setCityName(location.getCity());
				TeldeMexApplication.this.setAddress(location.getAddrStr());
				TeldeMexApplication.this.setLongitude(location.getLongitude());
				TeldeMexApplication.this.setLatitude(location.getLatitude());
				
				intent.setAction("tg_location_ok");
				sendBroadcast(intent);
			} else {
				intent.setAction("tg_location_fail");
				sendBroadcast(intent);
			}
		}
	}
}
