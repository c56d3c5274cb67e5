/*
 * Stand-in for the Baidu map SDK (old v1 API, com.baidu.mapapi): the SDK's location callback.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);
}
