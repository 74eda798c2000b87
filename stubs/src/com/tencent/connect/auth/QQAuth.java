// A stand-in for the Tencent QQ SDK's session holder (not the real SDK). Sessions are kept per app
// id, so a QQAuth sees the login that a Tencent object of the same app id made.
package com.tencent.connect.auth;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class QQAuth {
	private static final Map<String, QQToken> sessions = new HashMap<String, QQToken>();
	private final String appId;

	private QQAuth(String appId) {
		this.appId = appId;
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	/** Used by Tencent's login: the session of an app id (null ends it). */
	public static synchronized void setSession(String appId, QQToken token) {
		if (token == null) sessions.remove(appId); else sessions.put(appId, token);
	}

	public boolean isSessionValid() {
		return getQQToken() != null;
	}

	public QQToken getQQToken() {
		synchronized (QQAuth.class) {
			return sessions.get(appId);
		}
	}

	public void logout(Context context) {
		setSession(appId, null);
	}
}
