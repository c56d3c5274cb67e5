/*
 * Returns the client ID saved in user preferences, reading it through a new UserPrefs on every
 * call.
 */
package app.ui;

import android.content.Context;

import app.btsettings.UserPrefs;

/**
 * 设备标识: 使用保存的客户端ID
 */
public class DeviceIdProvider {
	private final Context context;

	public DeviceIdProvider(Context context) {
		this.context = context;
	}

	public String getDeviceId() {
		return new UserPrefs(context).getClientId();
	}
}
