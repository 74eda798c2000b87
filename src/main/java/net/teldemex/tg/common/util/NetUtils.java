/*
 * Reports whether the device's active network is a connected mobile-data network, judged from the
 * ConnectivityManager's active NetworkInfo.
 */
package net.teldemex.tg.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	/** True when the active network is mobile data (not Wi-Fi). */
	public static boolean isMobileNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no manager or no active network, info is null and the result is false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
