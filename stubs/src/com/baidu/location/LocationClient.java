// A stand-in for the Baidu location SDK's client (not the real SDK). There is no positioning service
// here: the "device" reports the fix that a test or the start example set with setDeviceFix, or a
// failed fix (type 62) when none is set. Fixes reach the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static BDLocation deviceFix;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable scan = new Runnable() {
		public void run() {
			if (!started) return;
			deliver();
			if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
		}
	};

	/** Test hook: the position the device will report from now on (null: no fix can be had). */
	public static synchronized void setDeviceFix(BDLocation fix) {
		deviceFix = fix == null ? null : new BDLocation(fix);
	}

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) return;
		started = true;
		handler.post(scan);
	}

	/** 0: request sent (the fix comes through the listeners); 1: the client is not started. */
	public int requestLocation() {
		if (!started) return 1;
		handler.post(new Runnable() {
			public void run() { deliver(); }
		});
		return 0;
	}

	private void deliver() {
		BDLocation fix;
		synchronized (LocationClient.class) {
			fix = deviceFix == null ? new BDLocation() : new BDLocation(deviceFix);
		}
		if (!option.needAddress) {
			fix.setCity(null);
			fix.setAddrStr(null);
		}
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(fix);
		}
	}
}
