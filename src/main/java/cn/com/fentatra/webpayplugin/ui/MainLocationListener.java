/*
 * Forwards each non-null location fix to MainActivity's mapSearch as a reverse-geocode request
 * while needAddress is true.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;

class MainLocationListener implements LocationListener {

	final MainActivity activity;

	MainLocationListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null && activity.needAddress) {
			// Micro-degrees for GeoPoint: 116.25 degrees becomes 116250000.
			GeoPoint pt = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			activity.mapSearch.reverseGeocode(pt);
		}
	}

}
