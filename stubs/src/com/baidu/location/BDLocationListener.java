// A stand-in for the Baidu location SDK's listener (not the real SDK).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
