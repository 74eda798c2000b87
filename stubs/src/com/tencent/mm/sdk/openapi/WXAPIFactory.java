// A stand-in for the WeChat SDK's factory and API (not the real SDK). There is no WeChat app here:
// sendReq of a sign-in request opens the app's <package>.wxapi.WXEntryActivity with the answer, as
// WeChat does. The user cancels unless a test or the start example set an authorised user with
// setAuthorisedUser; then the answer carries the code WeChat issued for that user.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	private static final String ERR = "wxstandin.errcode", CODE = "wxstandin.code";
	private static String authCode;

	/** Test hook: the code WeChat issues when the user accepts a sign-in (null: users cancel). */
	public static synchronized void setAuthorisedUser(String code) {
		authCode = code;
	}

	static synchronized String authCode() {
		return authCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		// The context may be an Activity still under construction: use it only later.
		return new IWXAPI() {
			private String registeredId = appId;

			public boolean registerApp(String id) {
				registeredId = id;
				return true;
			}

			public boolean sendReq(BaseReq req) {
				if (registeredId == null || !(req instanceof SendAuth.Req)) return false;
				String code = authCode();
				Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
						.putExtra(ERR, code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK)
						.putExtra(CODE, code);
				if (!(context instanceof Activity)) answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(answer);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR)) return false;
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(ERR, BaseResp.ErrCode.ERR_USER_CANCEL);
				resp.code = intent.getStringExtra(CODE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
