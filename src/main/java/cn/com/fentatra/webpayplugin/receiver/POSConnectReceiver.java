/*
 * Turns connect requests into service starts. sendConnectBroadcast packs a Bluetooth address
 * string into a broadcast limited to this app; onReceive starts the POSConnectService action,
 * either passing the received extras through for a connect or adding a reset flag instead.
 */
package cn.com.fentatra.webpayplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.ui.LogUtils;

public class POSConnectReceiver extends BroadcastReceiver {

	private final String launchExtraKey = "cn.com.fentatra.webpayplugin.pos.extra_launch";

	public static void sendConnectBroadcast(Context context, String blueAddress) {
		Intent intent = new Intent("cn.com.fentatra.webpaypluginapi.action.POSConnectReceiver");
		// setPackage limits delivery to receivers in this app's own package.
		intent.setPackage(context.getPackageName());
		Bundle bundle = new Bundle();
		bundle.putString("cn.com.fentatra.webpayplugin.pos.extra.DEVICE", blueAddress);
		intent.putExtras(bundle);
		LogUtils.logDebug(POSConnectReceiver.class, "连接蓝牙广播启动");
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.logDebug(POSConnectReceiver.class, "连接蓝牙广播接受");
		Intent serviceIntent = new Intent("cn.com.fentatra.webpaypluginapi.action.POSConnectService");
		serviceIntent.setPackage(context.getPackageName());
		// An absent launch flag defaults to true, so a plain broadcast such as the one from
		// sendConnectBroadcast leads to a connect rather than a reset.
		boolean data = intent.getBooleanExtra(launchExtraKey, true);
		if (data) {
			if(intent.getExtras() != null){
				serviceIntent.putExtras(intent.getExtras());
			}
			context.startService(serviceIntent);
		}else{
			serviceIntent.putExtra("cn.com.fentatra.webpayplugin.pos.extra_reset", true);
			context.startService(serviceIntent);
		}
	}

}
