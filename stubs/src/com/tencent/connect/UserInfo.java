// A stand-in for the Tencent QQ SDK's user info request (not the real SDK): it answers with the
// profile of the authorised user whose session the token is (nickname, figureurl), else an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final String[] profile = token == null ? null : Tencent.profileOf(token.getOpenId());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (profile == null) {
					listener.onError(new UiError("用户未登录"));
					return;
				}
				JSONObject reply = new JSONObject();
				try {
					reply.put("nickname", profile[0]).put("figureurl", profile[1]);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(reply);
			}
		});
	}
}
