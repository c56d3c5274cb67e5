/*
 * Application subclass that, on startup, publishes itself through a static instance, starts the
 * map manager with its listener, turns on data-link logging and creates the shared POS Bluetooth
 * connection used by payment code. The session id and token hold per-login state, and clearData
 * wipes them along with a reset of that connection. The nested listener reports network errors by
 * toast and clears the authorized flag on one permission error code.
 */
package cn.com.fentatra.webpayplugin;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import app.ui.ToastUtil;
import cn.com.fentatra.webpayplugin.bean.Agreement;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.elralix.webpay.bluetooth.datalink.PayDataConnectionStandardImpl;
import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;

public class WebpayPluginApplication extends Application {

	public static boolean posConnecting = false;

	public boolean enabled = true;

	public BMapManager mapManager = null;

	

	public String mapKey = "YOUR_BAIDU_MAP_KEY";

	boolean authorized = true;
	public String sessionId = null;
	public String sessionToken = null;
	public Agreement agreement = null;
	

	/**
	 * Static so payment code can reach the Bluetooth socket without a context; null until onCreate
	 * runs.
	 */
	public static PayDataConnectionStandardImpl posConnection;

	public void clearData() {

		L.d(WebpayPluginApplication.class,
				"WebpayPluginApplication clearData");
		// Depends on onCreate having already created the connection.
		posConnection.reset();

		sessionId = null;
		sessionToken=null;
	}

	private static WebpayPluginApplication instance;

	public static WebpayPluginApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the map manager starts, so the listener's toasts, which use instance,
		// have a context.
		instance = this;

		mapManager = new BMapManager(this);
		mapManager.init(mapKey, new MyMKGeneralListener());
		mapManager.getLocationManager().setNotifyInternal(10, 5);

		// 打开打印开关
		L.setLog(true);
		LogHelper.setLOG_SWITCH(true);

		posConnection = new PayDataConnectionStandardImpl(this);

	}

	public static class MyMKGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {

			L.d(WebpayPluginApplication.class,
					"onGetNetworkState error is " + iError);

			Toast.makeText(WebpayPluginApplication.instance,
					"您的网络出错啦！", Toast.LENGTH_LONG).show();

		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener",
					"onGetPermissionState error is " + iError);
			// Other permission error codes are only logged.
			if (iError == 300) {

				// 授权Key错误：
				ToastUtil.show(
						WebpayPluginApplication.instance,
						"请在BMapApiDemoApp.java文件输入正确的授权Key!");

				WebpayPluginApplication.instance.authorized = false;
			}
		}

	}
}
