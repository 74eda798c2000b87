// A stand-in for the Baidu location SDK's options (not the real SDK).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy }

	int scanSpan;
	boolean needAddress;

	/** There is one mode and one coordinate system here: the fix is reported as it was set. */
	public void setLocationMode(LocationMode mode) { }
	/** Milliseconds between fixes; below 1000 means one fix only. */
	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
	public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
	public void setCoorType(String coorType) { }
}
