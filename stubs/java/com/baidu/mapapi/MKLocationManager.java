/*
 * Stand-in for the Baidu map SDK (old v1 API, com.baidu.mapapi): the location manager. It hands
 * each listener on to android.location.LocationManager (GPS and network providers) while the
 * BMapManager is started, and delivers the last known fix at once when there is one.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MKLocationManager {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	private final BMapManager mapManager;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<LocationListener, android.location.LocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long minTime = 0;

	MKLocationManager(BMapManager mapManager) {
		this.mapManager = mapManager;
	}

	/**
	 * Seconds between notifications; the shorter one becomes the platform's minimum time.
	 */
	public void setNotifyInternal(int maxSeconds, int minSeconds) {
		minTime = Math.min(maxSeconds, minSeconds) * 1000L;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (listener == null || listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		if (mapManager.started) {
			register(listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
		unregister(listener);
	}

	void registerAll() {
		for (LocationListener listener : listeners) {
			register(listener);
		}
	}

	void unregisterAll() {
		for (LocationListener listener : listeners) {
			unregister(listener);
		}
	}

	private LocationManager platform() {
		return (LocationManager) mapManager.context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void register(final LocationListener listener) {
		if (registered.containsKey(listener)) {
			return;
		}
		final android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		registered.put(listener, forward);
		LocationManager lm = platform();
		if (lm == null) {
			return;
		}
		Location last = null;
		for (String provider : PROVIDERS) {
			try {
				lm.requestLocationUpdates(provider, minTime, 0, forward, Looper.getMainLooper());
				Location known = lm.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			} catch (SecurityException e) {
				// no location permission: this provider stays silent
			} catch (IllegalArgumentException e) {
				// provider absent on this device
			}
		}
		if (last != null) {
			final Location fix = last;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (registered.get(listener) == forward) {
						listener.onLocationChanged(fix);
					}
				}
			});
		}
	}

	private void unregister(LocationListener listener) {
		android.location.LocationListener forward = registered.remove(listener);
		LocationManager lm = platform();
		if (forward != null && lm != null) {
			lm.removeUpdates(forward);
		}
	}
}
