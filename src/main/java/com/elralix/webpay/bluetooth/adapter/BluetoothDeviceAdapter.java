/*
 * Subclass of DeviceListAdapter that adds nothing; its constructor passes the context and device
 * list straight to the parent.
 */
package com.elralix.webpay.bluetooth.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import adapter.DeviceListAdapter;

import java.util.List;

/**
 * 演示界面的蓝牙设备列表，与 DeviceListAdapter 相同
 */
public class BluetoothDeviceAdapter extends DeviceListAdapter {

	public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> devices) {
		super(context, devices);
	}

}
