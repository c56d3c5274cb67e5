/*
 * Forwards each non-null location fix to APIActivity3's reverse geocoder, but only while its
 * firstLocation flag is true; other fixes are dropped.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;

class APIActivity3LocationListener implements LocationListener {

	final APIActivity3 activity;

	APIActivity3LocationListener(APIActivity3 activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null && activity.firstLocation) {
			// Degrees times 1E6, truncated to int: 39.5 becomes 39500000.
			GeoPoint pt = new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
			activity.mSearch.reverseGeocode(pt);
		}
	}

}
