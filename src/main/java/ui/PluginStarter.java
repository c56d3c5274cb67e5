/*
 * Reads the saved device address and, unless it is the empty string, broadcasts a connect request
 * for it through POSConnectReceiver.
 */
package ui;

import android.content.Context;

import app.btsettings.UserPrefs;
import cn.com.fentatra.webpayplugin.receiver.POSConnectReceiver;

/**
 * 插件启动：机具未连接时重新连接上次保存的机具
 */
public class PluginStarter {

	public static void start(Context context) {
		String deviceAddress = new UserPrefs(context).getDeviceAddress();
		if (!"".equals(deviceAddress)) {
			POSConnectReceiver.sendConnectBroadcast(context, deviceAddress);
		}
	}

}
