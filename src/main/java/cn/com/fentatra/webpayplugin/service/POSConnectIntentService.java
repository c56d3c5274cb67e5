/*
 * IntentService that connects to a POS terminal over Bluetooth on its worker thread, handling one
 * intent at a time. A reset intent only resets the shared posConnection. Otherwise it takes the
 * address from the DEVICE string extra or the saved prefs, broadcasts a start action, configures
 * the shared server connection, queries device info, saves the device on success and broadcasts an
 * end action carrying a boolean result. The shared posConnecting flag is set during a connection
 * and cleared when the service is destroyed.
 */
package cn.com.fentatra.webpayplugin.service;

import android.app.IntentService;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.ui.fragment.SettingPosFragment1;

import com.elralix.webpay.bluetooth.datalink.posterminal.parser.IOResultParser;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.DeviceInfoResponse;

import app.btsettings.UserPrefs;
import app.ui.LogUtils;

public class POSConnectIntentService extends IntentService {
	/**
	 * Read here as a String address, the same form sendConnectBroadcast stores under this key.
	 */
	public static final String EXTRA_DEVICE = "cn.com.fentatra.webpayplugin.pos.extra.DEVICE";
	public static final String EXTRA_RESET = "cn.com.fentatra.webpayplugin.pos.extra_reset";

	public POSConnectIntentService() {
		super("POSConnectIntentService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.logInfo(POSConnectIntentService.class, "POSConnectIntentService start !");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		// Runs the service in the foreground from creation, using a blank notification.
		startForeground(-1, new Notification());
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// 如果为重置则不进行连接
		if (intent != null && intent.getBooleanExtra(EXTRA_RESET, false)) {
			LogUtils.logInfo(POSConnectIntentService.class, "dataconnection reset !");
			WebpayPluginApplication.posConnection.reset();
			return;
		}

		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter != null && mBtAdapter.isEnabled()) {
			UserPrefs prefs = new UserPrefs(getApplicationContext());
			String blueAddress;
			// A missing or empty extra falls back to the stored address; an empty stored address
			// ends the request silently, with neither start nor end broadcast.
			if (intent != null && intent.getStringExtra(EXTRA_DEVICE) != null && !"".equals(intent.getStringExtra(EXTRA_DEVICE))) {
				blueAddress = intent.getStringExtra(EXTRA_DEVICE);
			} else {
				blueAddress = prefs.getDeviceAddress();
			}
			if ("".equals(blueAddress)) {
				return;
			}
			LogUtils.logDebug(POSConnectIntentService.class, "blueAddress--->" + blueAddress);

			BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(blueAddress);

			// Listeners get the start broadcast before the blocking device query and the end
			// broadcast after it, on success and failure alike.
			Intent key = new Intent("cn.com.fentatra.webpayplugin.pos.action.start");
			getApplicationContext().sendBroadcast(key);

			// 获取并设置环境变量
			WebpayPluginApplication.posConnection.getServerConnection().setServerUrl(prefs.getUrl());
			WebpayPluginApplication.posConnection.getServerConnection().setHKMerchNo(prefs.getHkMerchNo());
			// Marks a connection in progress for the life of this service; onDestroy clears it.
			WebpayPluginApplication.posConnecting = true;

			DeviceInfoResponse data = WebpayPluginApplication.posConnection.getDeviceInfo(bluetoothDevice);
			Intent result = new Intent("cn.com.fentatra.webpayplugin.pos.action.end");
			if (data != null && data.getTerminalId() != null && !data.getTerminalId().equals("")) {
				// 保存蓝牙信息
				LogUtils.logDebug(POSConnectIntentService.class, "蓝牙连接成功");
				// Only a successful connection overwrites the saved device name and address, so a
				// failed attempt keeps the previous device.
				prefs.setDeviceName(bluetoothDevice.getName()).setDeviceAddress(bluetoothDevice.getAddress()).save();
				result.putExtra("cn.com.fentatra.webpayplugin.pos.action.result", true);
			} else {
				LogUtils.logDebug(POSConnectIntentService.class, "蓝牙连接失败");
				// Falls back to fixed text when posConnection reports no error; the message is
				// only logged and never put into the result intent.
				String info = WebpayPluginApplication.posConnection.getError() != null
						? WebpayPluginApplication.posConnection.getError()
						: "机具连接失败，请重新进行配对或连接";
				LogUtils.logDebug(SettingPosFragment1.class, info);
				result.putExtra("cn.com.fentatra.webpayplugin.pos.action.result", false);
				// A null response has no IO result to parse, so parsing only happens when a
				// response came back.
				if(data != null){
					LogUtils.logDebug(SettingPosFragment1.class, "IOResult分析结果："+IOResultParser.parseResult(data.getIoResult()));
				}
			}
			getApplicationContext().sendBroadcast(result);
		} else {
			LogUtils.logDebug(POSConnectIntentService.class, "手机蓝牙不可用或未开启，请检查!");
		}
	}

	@Override
	public void onDestroy() {
		LogUtils.logInfo(POSConnectIntentService.class, "POSConnectIntentService stop !");
		// Clears the flag set in onHandleIntent; an IntentService is destroyed once its queued
		// intents are done.
		WebpayPluginApplication.posConnecting = false;
		super.onDestroy();
	}

}
