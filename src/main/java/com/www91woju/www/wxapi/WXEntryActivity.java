/*
 * Receives the WeChat SDK's callback intent, lets the SDK dispatch it to onReq or onResp, and
 * closes the screen after each call. A login answer with ERR_OK is broadcast with its code. A
 * cancel, or any other error, becomes a long toast instead.
 */
package com.www91woju.www.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.teldemex.tg.common.util.CommonUtils;

/**
 * WeChat hands its answer to <package>.wxapi.WXEntryActivity. An authorised login goes on to
 * LoginActivity as the ACTION_WXLOGIN_OK broadcast with the code; anything else shows a toast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// setIntent comes first so a later getIntent sees this delivery; handleIntent then calls
		// onResp or onReq on this same instance.
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Both checks are needed: an ERR_OK answer of any other response type falls through to the
		// error toast.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
			Intent intent = new Intent("net.teldemex.tg.action.ACTION_WXLOGIN_OK");
			intent.putExtra("net.teldemex.tg.intent.extra.CODE", ((SendAuth.Resp) resp).code);
			sendBroadcast(intent);
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			CommonUtils.showToast(this, "用户中途取消操作", Toast.LENGTH_LONG);
		} else {
			CommonUtils.showToast(this, "微信登陆异常:" + resp.errStr, Toast.LENGTH_LONG);
		}
		finish();
	}
}
