// A stand-in for the Baidu location SDK's options (not the real SDK).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy }

	LocationMode mode = LocationMode.Hight_Accuracy;
	int scanSpan;
	boolean needAddress;
	String coorType = "gcj02";

	public void setLocationMode(LocationMode mode) { this.mode = mode; }
	/** Milliseconds between fixes; below 1000 means one fix only. */
	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
	public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
	public void setCoorType(String coorType) { this.coorType = coorType; }
}
