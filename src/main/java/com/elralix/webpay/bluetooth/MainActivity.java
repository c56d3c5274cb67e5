/*
 * Lets the user scan for Bluetooth devices, pair with a chosen one and then initialise it through
 * PayDataConnectionStandardImpl on a background thread. The search button starts discovery, or
 * first asks to switch Bluetooth on; the broadcast receiver fills mBluetoothDevices, which backs
 * the list adapter. Tapping an entry bonds an unpaired device by reflection or connects a bonded
 * one, and a bond reaching BOND_BONDED also triggers connect. Further helpers bind, log in, gather
 * money and pay through the same connection object, and pay needs the MoneyGather that gatherMoney
 * stores.
 */
package com.elralix.webpay.bluetooth;

import android.support.v4.app.FragmentActivity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elralix.webpay.bluetooth.adapter.BluetoothDeviceAdapter;
import com.elralix.webpay.bluetooth.datalink.PayDataConnectionStandardImpl;
import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import com.elralix.webpay.bluetooth.datalink.bean.PayResult;
import com.elralix.webpay.bluetooth.datalink.posterminal.parser.IOResultParser;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.DeviceInfoResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.BindClient;
import com.elralix.webpay.bluetooth.datalink.remote.bean.LoginClient;
import com.elralix.webpay.bluetooth.datalink.remote.bean.MoneyGather;
import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.T;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	// 终端信息
	private String mTMK;// 主密钥

	/**
	 * Holds the last gatherMoney result, null until then or after a failed gather; pay refuses to
	 * run while it is null.
	 */
	MoneyGather moneyGather = null;
	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	BluetoothDeviceAdapter mBluetoothDeviceAdapter;
	/**
	 * Shared by the receiver, which appends to it, and BluetoothDeviceAdapter, which shows it, so
	 * each change is followed by notifyDataSetChanged and list positions match onItemClick
	 * positions.
	 */
	List<BluetoothDevice> mBluetoothDevices = new ArrayList<BluetoothDevice>();
	private PayDataConnectionStandardImpl dataConnectionImpl;

	private Button btn_search, bindClient, bindAndloginClient, loginClient, gather, pay;
	private ListView lvDevices;
	private ProgressDialog progressDialog;

	/**
	 * Registered in onCreate and unregistered in onDestroy; it runs on the main thread, so it may
	 * change the list and adapter directly.
	 */
	private BroadcastReceiver searchDevices = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle b = intent.getExtras();
			// Every extra key and value is logged before the action is handled.
			Object[] lstName = b.keySet().toArray();

			// 显示所有收到的消息及其细节
			for (int i = 0; i < lstName.length; i++) {
				String keyName = lstName[i].toString();
				L.d(MainActivity.class, "keyName:" + keyName + ",value:" + b.get(keyName));
			}

			BluetoothDevice device = null;
			// 搜索发现设备时，取得设备的信息；注意，这里有可能重复搜索同一设备
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Discovery can report one device several times; contains uses BluetoothDevice
				// equality, which compares addresses, so each device is listed once.
				if (!mBluetoothDevices.contains(device)) {
					mBluetoothDevices.add(device);
				}
				mBluetoothDeviceAdapter.notifyDataSetChanged();
			}
			// 设备配对状态改变时
			else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonding started from onItemClick ends here: only the change to BOND_BONDED
				// starts the connection, so a device paired from the list is connected without a
				// second tap.
				switch (device.getBondState()) {
				case BluetoothDevice.BOND_BONDING:
					L.d(MainActivity.class, "正在配对......");
					break;
				case BluetoothDevice.BOND_BONDED:
					L.d(MainActivity.class, "完成配对");
					connect(device);// 连接设备
					break;
				// BOND_NONE falls through into default, which only breaks.
				case BluetoothDevice.BOND_NONE:
					L.d(MainActivity.class, "取消配对");
				default:
					break;
				}
				mBluetoothDeviceAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initData();
		initComp();
		dataConnectionImpl = new PayDataConnectionStandardImpl(this);
		// The adapter wraps the same list instance the receiver mutates, so the list is only
		// cleared and refilled, never replaced.
		mBluetoothDeviceAdapter = new BluetoothDeviceAdapter(this, mBluetoothDevices);
		lvDevices.setAdapter(mBluetoothDeviceAdapter);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在努力连接蓝牙机具，请淡定……");
		// Registered last, once the adapter exists, because the receiver calls
		// notifyDataSetChanged on it.
		register();
	}

	private void initData() {
		// Overwrites the user_info preferences with fixed login values on every onCreate; commit
		// writes them synchronously.
		SharedPreferences prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("UserName", "demo_user"); // 写入名称
		edit.putString("loginPwd", "YOUR_PASSWORD"); // 密码
		edit.putString("loginHKMerchNo", "000000000000001");
		edit.commit(); // 记得提交/保存
	}

	private void initComp() {
		btn_search = (Button) findViewById(R.id.btn_search);
		lvDevices = (ListView) findViewById(R.id.lvDevices);
		btn_search.setOnClickListener(this);
		lvDevices.setOnItemClickListener(this);
		// 布局中这两项默认隐藏（插件界面不用）
		btn_search.setVisibility(View.VISIBLE);
		lvDevices.setVisibility(View.VISIBLE);
	}

	/**
	 * 终端绑定
	 * 
	 * @return
	 */
	private String bindClient() {
		// A null result counts as failure: mTMK keeps its previous value and the fixed failure
		// text is returned.
		BindClient bindClient = dataConnectionImpl.getServerConnection().bindClient("demo_user", "YOUR_PASSWORD",
				"0000000000000000");
		if (bindClient != null) {
			mTMK = bindClient.getTMK();
		}
		String message = "客户端绑定失败";
		if (bindClient != null)
			message = bindClient.toString();
		L.d(MainActivity.class, message);
		return bindClient != null ? bindClient.getRetMessage() : "客户端绑定失败";
	}

	/**
	 * 终端登陆
	 * 
	 * @param tmk
	 *            主密钥
	 * @return
	 */
	private String loginClient(String tmk) {

		// tmk is passed on unchanged; mTMK, filled by bindClient, is the field that holds such a
		// key.
		LoginClient login = dataConnectionImpl.getServerConnection().loginClient("demo_user", "YOUR_PASSWORD", tmk);
		String message = "客户端登陆失败";
		if (login != null)
			message = login.toString();
		L.d(MainActivity.class, message);
		return login != null ? login.getRetMessage() : "客户端登陆失败";
	}

	/**
	 * 终端绑定并登陆
	 * 
	 * @return
	 */
	private String bindAndloginClient() {
		// Binds and logs in with one call; if the result is null or its ok() is false, the
		// connection's own error text is returned instead of the success message.
		LoginClient loginClient = dataConnectionImpl.login("demo_user", "YOUR_PASSWORD", "000000000000001", true,
				"http://192.168.10.34:9080/cgi-bin/entrans");
		return loginClient != null && loginClient.ok() ? "客户端绑定登陆成功" : dataConnectionImpl.getError();
	}

	private String gatherMoney() {
		// The result, null included, replaces moneyGather, so a failed gather also blocks a later
		// pay.
		MoneyGather gather = dataConnectionImpl.getServerConnection().gatherMoney("100", "0.1", "12345678912");
		String message = "gatherMoney失败";
		if (gather != null)
			message = gather.toString();
		L.d(MainActivity.class, message);
		String retMessage = gather != null ? gather.getRetMessage() : "gatherMoney失败";
		moneyGather = gather;
		return retMessage;
	}

	/**
	 * 执行支付功能
	 * 
	 * @return
	 */
	private String pay() {
		// Without an earlier successful gatherMoney there is no order number or print data to pay
		// with.
		if (moneyGather == null) {
			L.e(MainActivity.class, "moneyGather is null");
			return "moneyGather is null";
		}
		PayResult payResult = null;
		// When no device is connected, payResult stays null and the generic failure text is
		// returned.
		if (dataConnectionImpl.isConnected()) {
			PayInfo payInfo = new PayInfo();
			payInfo.setOrderNo(moneyGather.getOrderNo());
			payInfo.setPrintData(moneyGather.getPrintData());
			payResult = dataConnectionImpl.executePay(payInfo, "1", "2");
		} else {
			L.e(MainActivity.class, "还没连接蓝牙，请连接");
		}

		// A non-null but unsuccessful result is still returned through toString; the connection
		// error is only logged.
		if (payResult != null && !payResult.isSuccess())
			L.d(MainActivity.class, dataConnectionImpl.getError());

		return payResult != null ? payResult.toString() : "支付失败";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with register in onCreate; unregisterReceiver throws if the receiver is not
		// registered.
		unregister();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_search) {
			// With Bluetooth off the user is asked to enable it, and discovery does not start by
			// itself afterwards; search must be pressed again.
			if (mBluetoothAdapter.isEnabled()) {
				discovery();
			} else {
				requestOpenBlueDevice();
			}
		}
	}

	/**
	 * 请求打开蓝牙
	 */
	private void requestOpenBlueDevice() {
		new AlertDialog.Builder(this).setMessage("是否打开蓝牙?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// enable returns at once and the adapter turns on asynchronously; the
						// receiver gets ACTION_STATE_CHANGED but takes no action on it.
						mBluetoothAdapter.enable();
					}
				}).setNegativeButton("否", null).show();
	}

	private void discovery() {
		// A running scan is cancelled first so that startDiscovery begins a fresh one.
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}

		// 清除搜索结果
		mBluetoothDevices.clear();
		// The list is emptied before the new scan, so only devices it finds are shown.
		mBluetoothDeviceAdapter.notifyDataSetChanged();

		// 重新搜索
		mBluetoothAdapter.startDiscovery();
	}

	// 注册蓝牙广播接收事件
	private void register() {
		// Scan-mode and adapter-state changes are received too, but onReceive only logs their
		// extras.
		IntentFilter filter = new IntentFilter();

		// 发现设备
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		// 设备配对状态改变
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// 蓝牙设备扫描模式改变
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		// 蓝牙状态改变
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(searchDevices, filter);
	}

	private void unregister() {
		unregisterReceiver(searchDevices);
	}

	final void connect(BluetoothDevice device) {
		// Each call creates a new AsyncInitDevice because an AsyncTask instance can run only once;
		// the device becomes params[0].
		new AsyncInitDevice().execute(device);
	}

	/**
	 * 列表操作，进行配对/连接
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 关闭搜索
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		// position indexes mBluetoothDevices directly because the adapter is built on that list.
		BluetoothDevice device = mBluetoothDevices.get(position);
		try {
			Boolean returnValue = false;
			// A device still in BOND_BONDING matches neither branch, so tapping it then does
			// nothing.
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				// 利用反射调用BluetoothDevice.createBond()
				Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
				L.d(MainActivity.class, "开始配对");
				// true only means bonding has started; its outcome arrives later as
				// ACTION_BOND_STATE_CHANGED in the receiver.
				returnValue = (Boolean) createBondMethod.invoke(device);
				if (!Boolean.TRUE.equals(returnValue)) {
					T.shortShow(MainActivity.this, "配对失败");
				}
			} else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				connect(device);
			}
		} catch (Exception e) {
			e.printStackTrace();
			T.shortShow(MainActivity.this, "配对失败");
		}
	}

	/**
	 * Initialises the chosen device off the main thread while progressDialog is shown;
	 * onPostExecute dismisses the dialog on success and failure alike.
	 */
	class AsyncInitDevice extends AsyncTask<BluetoothDevice, Void, DeviceInfoResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			L.d(MainActivity.class, "开始初始化");
			progressDialog.show();
		}

		@Override
		protected DeviceInfoResponse doInBackground(BluetoothDevice... params) {
			// Only params[0] is used; any further devices passed are ignored.
			return dataConnectionImpl.getDeviceInfo(params[0], "demo_user", "YOUR_PASSWORD",
					"000000000000001", true, "http://192.168.10.34:9080/cgi-bin/entrans");
		}

		@Override
		protected void onPostExecute(DeviceInfoResponse response) {
			super.onPostExecute(response);
			progressDialog.dismiss();
			// Success needs a non-null response whose IoResult result code is 0; otherwise the
			// failure message is shown and the connection error, or the fixed text if that is
			// null, is logged.
			if (response != null && response.getIoResult().getResult() == 0) {
				T.shortShow(MainActivity.this, "连接设备成功");
				L.d(MainActivity.class, response.toString());
			} else {
				T.shortShow(MainActivity.this, "机具连接失败，请检查网络连接状态");
				String errorMsg = dataConnectionImpl.getError() != null ? dataConnectionImpl.getError()
						: "机具连接失败，请检查网络连接状态";
				L.d(MainActivity.class, errorMsg);
				// The parsed IoResult is logged only when a response came back.
				if (response != null) {
					L.d(MainActivity.class,
							"IOResult分析结果：" + IOResultParser.parseResult(response.getIoResult()));
				}
			}
		}
	}

	/**
	 * 抽象异步任务类
	 * 
	 */
	abstract class AsyncWork extends AsyncTask<Void, Void, String> {
		/**
		 * doWork runs on the background thread and its returned text is shown on the main thread
		 * in onPostExecute, so a String-returning helper like bindClient or pay fits doWork
		 * directly.
		 */
		@Override
		protected String doInBackground(Void... params) {
			return doWork();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 显示
			T.longShow(MainActivity.this, result);
		}

		/**
		 * 具体工作代码写在这个方法里面，这个方法不在主线程中运行
		 * 
		 * @return
		 */
		protected abstract String doWork();
	}
}
