// A stand-in for the Tencent QQ SDK's login entry (not the real SDK). There is no QQ app here: a
// login is cancelled unless a test or the start example set an authorised user with
// setAuthorisedUser; then it completes with the QQ login reply (openid, access_token, expires_in)
// and opens that user's session for the app id. Answers come on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	/** The user QQ would sign in, or null: [openid, access_token, nickname, figureurl]. */
	private static String[] user;
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	/** Test hook: the QQ user who accepts the login from now on (null openid: users cancel). */
	public static synchronized void setAuthorisedUser(String openid, String accessToken, String nickname, String figureurl) {
		user = openid == null ? null : new String[] { openid, accessToken, nickname, figureurl };
	}

	/** The authorised user's profile (nickname, figureurl) for UserInfo, or null. */
	public static synchronized String[] profileOf(String openid) {
		return user != null && user[0].equals(openid) ? new String[] { user[2], user[3] } : null;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int loginWithOEM(Activity activity, String scope, final IUiListener listener,
			String registerChannel, String installChannel, String businessId) {
		final String[] u;
		synchronized (Tencent.class) {
			u = user;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (u == null) {
					listener.onCancel();
					return;
				}
				JSONObject reply = new JSONObject();
				try {
					reply.put("openid", u[0]).put("access_token", u[1]).put("expires_in", "7776000");
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				QQAuth.setSession(appId, new QQToken(u[0]));
				listener.onComplete(reply);
			}
		});
		return 0;
	}
}
