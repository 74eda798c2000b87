// A stand-in for the Tencent QQ SDK's error value (not the real SDK).
package com.tencent.tauth;

public class UiError {
	public String errorDetail;

	public UiError(String errorDetail) {
		this.errorDetail = errorDetail;
	}
}
