// A stand-in for the ShareSDK sharing SDK (not the real SDK): the app only starts it, and there is
// nothing to share with here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
