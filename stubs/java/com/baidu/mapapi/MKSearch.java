/*
 * Stand-in for the Baidu map SDK (old v1 API, com.baidu.mapapi): the search service, reverse
 * geocoding only. It asks android.location.Geocoder on a worker thread and reports on the main
 * looper: onGetAddrResult(info, 0) with the address lines joined, or (null, error code).
 */
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MKSearch {

	/** Network or geocoding service failure. */
	private static final int ERROR_NETWORK_CONNECT = 2;
	/** No address for the point. */
	private static final int ERROR_RESULT_NOT_FOUND = 100;

	private MKSearchListener listener;
	private Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MKSearch() {
	}

	public void init(BMapManager mapManager, MKSearchListener listener) {
		this.listener = listener;
		this.geocoder = new Geocoder(mapManager.context, Locale.getDefault());
	}

	public void reverseGeocode(final GeoPoint point) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MKAddrInfo info = null;
				int error = ERROR_RESULT_NOT_FOUND;
				try {
					List<Address> addresses = geocoder.getFromLocation(point.latitudeE6 / 1E6,
							point.longitudeE6 / 1E6, 1);
					String text = addresses == null || addresses.isEmpty() ? "" : join(addresses.get(0));
					if (text.length() > 0) {
						info = new MKAddrInfo();
						info.strAddr = text;
						error = 0;
					}
				} catch (IOException e) {
					error = ERROR_NETWORK_CONNECT;
				} catch (IllegalArgumentException e) {
					// point out of range
				}
				final MKAddrInfo result = info;
				final int code = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetAddrResult(result, code);
					}
				});
			}
		}, "MKSearch-reverseGeocode").start();
	}

	private static String join(Address address) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			String line = address.getAddressLine(i);
			if (line != null) {
				text.append(line);
			}
		}
		return text.toString();
	}
}
