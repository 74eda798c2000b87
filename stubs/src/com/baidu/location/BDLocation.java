// A stand-in for the Baidu location SDK's fix (not the real SDK): a plain value holder.
package com.baidu.location;

public class BDLocation {
	/** Baidu's codes: a GPS fix, no fix. */
	public static final int TypeGpsLocation = 61, TypeCriteriaException = 62;

	private int locType = TypeCriteriaException;
	private String city, addrStr;
	private double latitude, longitude;

	public BDLocation() {
	}

	public BDLocation(BDLocation other) {
		locType = other.locType;
		city = other.city;
		addrStr = other.addrStr;
		latitude = other.latitude;
		longitude = other.longitude;
	}

	public int getLocType() { return locType; }
	public void setLocType(int locType) { this.locType = locType; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getAddrStr() { return addrStr; }
	public void setAddrStr(String addrStr) { this.addrStr = addrStr; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
}
