// A stand-in for the Tencent QQ SDK's callback (not the real SDK).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
