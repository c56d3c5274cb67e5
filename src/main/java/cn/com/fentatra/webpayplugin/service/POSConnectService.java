/*
 * Started service that connects to a POS terminal over Bluetooth with the same steps as the
 * intent-based service, but on a new thread for each start. A reset extra resets the shared
 * posConnection and returns. Otherwise the device comes from a parcelable DEVICE extra or, failing
 * that, from the saved address; the thread broadcasts start, configures the server connection,
 * queries device info, saves the device on success and broadcasts end with a boolean result.
 * Destroying the service resets the shared connection.
 */
package cn.com.fentatra.webpayplugin.service;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.ui.fragment.SettingPosFragment1;

import com.elralix.webpay.bluetooth.datalink.posterminal.parser.IOResultParser;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.DeviceInfoResponse;

import app.btsettings.UserPrefs;
import app.ui.LogUtils;

public class POSConnectService extends Service {
	/**
	 * Read with getParcelableExtra, so here the extra is expected to hold a BluetoothDevice object
	 * rather than an address string.
	 */
	public static final String EXTRA_DEVICE = "cn.com.fentatra.webpayplugin.pos.extra.DEVICE";
	public static final String EXTRA_RESET = "cn.com.fentatra.webpayplugin.pos.extra_reset";

	@Override
	public void onCreate() {
		startForeground(-1, new Notification());
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtils.logInfo(POSConnectService.class, "POSConnectService onStart !");
		// 如果为重置则不进行连接
		if (intent != null && intent.getBooleanExtra(EXTRA_RESET, false)) {
			LogUtils.logInfo(POSConnectService.class, "dataconnection reset !");
			WebpayPluginApplication.posConnection.reset();
			return;
		}

		// The connection blocks on the POS, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mBtAdapter != null && mBtAdapter.isEnabled()) {
					UserPrefs prefs = new UserPrefs(getApplicationContext());
					String blueAddress = prefs.getDeviceAddress();
					BluetoothDevice bluetoothDevice = null;
					if (intent != null && intent.getParcelableExtra(EXTRA_DEVICE) != null) {
						bluetoothDevice = intent.getParcelableExtra(EXTRA_DEVICE);
					}
					// The saved address is used only when no device extra arrived; an empty one
					// ends the thread with no broadcasts.
					if (bluetoothDevice == null) {
						if ("".equals(blueAddress)) {
							return;
						}
						LogUtils.logDebug(POSConnectService.class, "blueAddress--->" + blueAddress);

						bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(blueAddress);
					}

					// The start broadcast comes before the blocking query, and the end broadcast
					// follows it whether or not a terminal id came back.
					Intent key = new Intent("cn.com.fentatra.webpayplugin.pos.action.start");
					getApplicationContext().sendBroadcast(key);

					WebpayPluginApplication.posConnection.getServerConnection().setServerUrl(prefs.getUrl());
					WebpayPluginApplication.posConnection.getServerConnection().setHKMerchNo(prefs.getHkMerchNo());

					DeviceInfoResponse data = WebpayPluginApplication.posConnection.getDeviceInfo(bluetoothDevice);
					Intent result = new Intent("cn.com.fentatra.webpayplugin.pos.action.end");
					// Success requires a non-empty terminal id; only then are the device name and
					// address saved to prefs.
					if (data != null && data.getTerminalId() != null && !data.getTerminalId().equals("")) {
						// 保存蓝牙信息
						LogUtils.logDebug(POSConnectService.class, "蓝牙连接成功");
						prefs.setDeviceName(bluetoothDevice.getName()).setDeviceAddress(bluetoothDevice.getAddress()).save();
						result.putExtra("cn.com.fentatra.webpayplugin.pos.action.result", true);
					} else {
						LogUtils.logDebug(POSConnectService.class, "蓝牙连接失败");
						// Falls back to fixed text when no error is reported; the message is only
						// logged.
						String info = WebpayPluginApplication.posConnection.getError() != null
								? WebpayPluginApplication.posConnection.getError()
								: "机具连接失败，请重新进行配对或连接";
						LogUtils.logDebug(SettingPosFragment1.class, info);
						result.putExtra("cn.com.fentatra.webpayplugin.pos.action.result", false);
						if(data != null){
							LogUtils.logDebug(SettingPosFragment1.class, "IOResult分析结果："+IOResultParser.parseResult(data.getIoResult()));
						}
					}
					getApplicationContext().sendBroadcast(result);
				} else {
					LogUtils.logDebug(POSConnectService.class, "手机蓝牙不可用或未开启，请检查!");
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		LogUtils.logInfo(POSConnectService.class, "POSConnectService onDestroy !");
		// Resets the shared connection when the service is destroyed; running worker threads are
		// not joined first.
		WebpayPluginApplication.posConnection.reset();
		super.onDestroy();
	}

}
