// A stand-in for the WeChat SDK's API (not the real SDK).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** Sends a request to WeChat; the answer comes to the app's .wxapi.WXEntryActivity. */
	boolean sendReq(BaseReq req);

	/** In WXEntryActivity: hands the answer carried by the intent to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
