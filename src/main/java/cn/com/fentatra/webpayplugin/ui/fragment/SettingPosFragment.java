/*
 * Lists Bluetooth devices for the user to pick a POS terminal, then bonds or connects the selected
 * one. Searching refills the shared devices list with bonded devices and starts discovery; a
 * receiver for discovery, bond and adapter-state broadcasts is registered in onActivityCreated and
 * unregistered in onDestroyView. Tapping an unbonded device starts bonding through reflection, and
 * tapping a bonded one runs ConnectTask. That task points the application's shared POS connection
 * at the URL and merchant number in UserPrefs, fetches the device's info, and on success saves the
 * device's name and address.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import adapter.DeviceListAdapter;
import app.btsettings.UserPrefs;
import app.dialog.ConfirmDialog;
import app.ui.LogUtils;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpaypluginapi.R;

import com.elralix.webpay.bluetooth.datalink.posterminal.parser.IOResultParser;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.DeviceInfoResponse;
import com.elralix.webpay.bluetooth.datalink.util.T;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SettingPosFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private Button searchButton;
	private Button backButton;
	private ListView deviceList;
	private ProgressDialog progressDialog;
	private Context context;
	/**
	 * Null on hardware without Bluetooth; onClick checks for this before handling any button.
	 */
	BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
	/**
	 * The same list object is shared with deviceAdapter, so list positions match the row positions
	 * passed to onItemClick.
	 */
	List<BluetoothDevice> devices=new ArrayList<BluetoothDevice>();
	DeviceListAdapter deviceAdapter;
	UserPrefs serverConfig;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_settingpos, null);
		searchButton=(Button) view.findViewById(com.elralix.webpay.bluetooth.R.id.btn_search);
		backButton=(Button) view.findViewById(R.id.btn_back);
		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		deviceList=(ListView) view.findViewById(com.elralix.webpay.bluetooth.R.id.lvDevices);
		deviceList.setOnItemClickListener(this);
		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// context is set here. The receiver's registration and the dialogs use it, and
		// onDestroyView checks it for null.
		context=getActivity();
		serverConfig=new UserPrefs(context);
		deviceAdapter=new DeviceListAdapter(context, devices);
		deviceAdapter.setListener(new DeviceSelectListener(this));
		deviceList.setAdapter(deviceAdapter);
		registerDeviceReceiver();
	}

	@Override
	public void onClick(View arg0) {
		if(bluetoothAdapter==null){
			new ConfirmDialog(context).showMessage("手机蓝牙不可用");
			return;
		}else{
			switch(arg0.getId()){
				case com.elralix.webpay.bluetooth.R.id.btn_search:
					// A click while Bluetooth is turning off does nothing.
					switch(bluetoothAdapter.getState()){
						case BluetoothAdapter.STATE_OFF:
							showEnableBluetoothDialog();
							break;
						case BluetoothAdapter.STATE_TURNING_ON:
							T.shortShow(context, "蓝牙打开中，请稍后");
							break;
						case BluetoothAdapter.STATE_ON:
							startSearch();
							break;
						case BluetoothAdapter.STATE_TURNING_OFF:
							
							break;
					}
					break;
				case R.id.btn_back:
					getActivity().onBackPressed();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 取消发现，刷新已配对设备，开始发现设备
	 */
	private void startSearch() {
		// Any running discovery is cancelled before restarting it. The list is reset to bonded
		// devices, and the adapter is notified before new discovery begins.
		if(bluetoothAdapter.isDiscovering()){
			bluetoothAdapter.cancelDiscovery();
		}
		devices.clear();
		devices.addAll(bluetoothAdapter.getBondedDevices());
		deviceAdapter.notifyDataSetChanged();
		bluetoothAdapter.startDiscovery();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		connectDevice(position);
	}

	/**
	 * 选中配对连接
	 * @param position
	 */
	private void connectDevice(int position) {
		// Discovery is stopped so it does not run alongside bonding or connecting.
		if(bluetoothAdapter.isDiscovering()){
			bluetoothAdapter.cancelDiscovery();
		}
		BluetoothDevice device=devices.get(position);
		LogUtils.logDebug(SettingPosFragment.class, device.getAddress());
		System.out.println("Address--->"+device.getAddress());
		System.out.println("Name--->"+device.getName());
		try {
			Boolean returnValue = false;
			// An unbonded device only gets a bond request; connecting takes a second tap once the
			// device is bonded. A device still in the BOND_BONDING state is ignored.
			if(device.getBondState()==BluetoothDevice.BOND_NONE){
				// createBond is called by reflection. Any failure from lookup or invocation falls
				// into the catch below and shows the same pairing-failed toast.
				Method creMethod = BluetoothDevice.class.getMethod("createBond");
				LogUtils.logDebug(SettingPosFragment.class, "开始配对");
				returnValue = (Boolean) creMethod.invoke(device);
				if(!Boolean.TRUE.equals(returnValue)){
					T.shortShow(context, "配对失败，请重试");
				}
			}else if(device.getBondState()==BluetoothDevice.BOND_BONDED){
				connect(device);
			}
		} catch (Exception e) {
			e.printStackTrace();
			T.shortShow(context, "配对失败，请重试");
		}
	}

	/**
	 * 蓝牙设备广播接收器
	 */
	private BroadcastReceiver deviceReceiver= new BondStateReceiver(this);

	/**
	 * 注册广播
	 */
	private void registerDeviceReceiver() {
		IntentFilter filter=new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered on the activity context, so it must be unregistered with that same context in
		// onDestroyView.
		context.registerReceiver(deviceReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		// Skips unregistering if onActivityCreated never ran, since registration only happens
		// there.
		if(context!=null){
			context.unregisterReceiver(deviceReceiver);
		}
		super.onDestroyView();
	}
	
	private void showEnableBluetoothDialog() {
		new AlertDialog.Builder(context).setMessage("是否打开蓝牙?").setPositiveButton("是", new EnableBluetoothListener(this)).setNegativeButton("否", null).show();
	}
	
	/**
	 * Runs the device-info request off the UI thread, behind a modal progress dialog that cannot
	 * be cancelled. A null result or a nonzero IO result code counts as failure.
	 */
	class ConnectTask extends AsyncTask<Void, Integer, DeviceInfoResponse>{
		BluetoothDevice device;
		public ConnectTask(BluetoothDevice device) {
			this.device=device;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog=ProgressDialog.show(context, "提示", "正在努力连接蓝牙机具，请淡定……", true, false);
		}

		@Override
		protected DeviceInfoResponse doInBackground(Void... arg0) {
			// The server URL and merchant number must be set on the shared connection before
			// getDeviceInfo is called, because they are read from UserPrefs fresh on each attempt.
			WebpayPluginApplication.posConnection.getServerConnection().setServerUrl(serverConfig.getUrl());
			WebpayPluginApplication.posConnection.getServerConnection().setHKMerchNo(serverConfig.getHkMerchNo());
			return WebpayPluginApplication.posConnection.getDeviceInfo(device);
		}

		@Override
		protected void onPostExecute(DeviceInfoResponse result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// On failure the user always sees the fixed message. The connection's own error text,
			// or the fixed text when there is none, only goes to the debug log.
			if(result==null||result.getIoResult().getResult()!=0){
				new ConfirmDialog(context).showMessage("机具连接失败，请重新进行配对或连接");
				String message="";
				if(WebpayPluginApplication.posConnection.getError()!=null){
					message=WebpayPluginApplication.posConnection.getError();
				}else{
					message="机具连接失败，请重新进行配对或连接";
				}
				LogUtils.logDebug(SettingPosFragment.class, message);
				if(result!=null){
					LogUtils.logDebug(SettingPosFragment.class, "IOResult分析结果："+ IOResultParser.parseResult(result.getIoResult()));
				}
			}else{
				//保存蓝牙地址
				new ConfirmDialog(context).showMessage("连接设备成功");
				// Only a successful connection persists the device. Its name and address are saved
				// in one chained call.
				serverConfig.setDeviceName(device.getName()).setDeviceAddress(device.getAddress()).save();
				LogUtils.logDebug(SettingPosFragment.class, result.toString());
			}
		}
		
	}
	/**
	 * A new task is created on each call, because an AsyncTask instance can only be executed once.
	 */
	void connect(BluetoothDevice device){
		//连接远程服务器DeviceInfo功能
		System.out.println("connect");
		new ConnectTask(device).execute();
	}

}
