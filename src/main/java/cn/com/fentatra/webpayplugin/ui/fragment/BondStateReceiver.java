/*
 * Handles Bluetooth broadcasts for a settings fragment and writes straight into its device list,
 * adapter and Bluetooth adapter fields. Found devices are added to the list, newly bonded devices
 * are connected, and discovery stops when Bluetooth turns off.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.LogUtils;

/**
 * 蓝牙设备广播：发现的设备加入列表，配对完成后连接
 */
class BondStateReceiver extends BroadcastReceiver {
    final SettingPosFragment fragment;

    BondStateReceiver(SettingPosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Devices are matched by address, so a device reported again during discovery is not
            // listed twice.
            for (BluetoothDevice d : fragment.devices) {
                if (d.getAddress().equals(device.getAddress())) {
                    return;
                }
            }
            fragment.devices.add(device);
            fragment.deviceAdapter.notifyDataSetChanged();
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only the bonded state triggers a connection; bonding in progress or a removed bond
            // is ignored.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                LogUtils.logDebug(SettingPosFragment.class, "配对完成:" + device.getName());
                fragment.connect(device);
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // ERROR is the fallback when the extra is missing, and it never matches STATE_OFF.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                fragment.bluetoothAdapter.cancelDiscovery();
            }
        }
    }
}
