/*
 * Stand-in for the Baidu map SDK (old v1 API, com.baidu.mapapi): the map engine. It holds the
 * context for location (android.location.LocationManager) and reverse geocoding
 * (android.location.Geocoder); location updates flow only between start() and stop().
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	final Context context;
	boolean started = false;
	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context;
	}

	/**
	 * The stand-in has no key service: any key is taken and the listener is never called.
	 */
	public void init(String key, MKGeneralListener listener) {
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new MKLocationManager(this);
		}
		return locationManager;
	}

	public void start() {
		started = true;
		getLocationManager().registerAll();
	}

	public void stop() {
		started = false;
		getLocationManager().unregisterAll();
	}
}
