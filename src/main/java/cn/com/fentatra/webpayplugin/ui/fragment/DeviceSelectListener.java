/*
 * Handles the device adapter's onDelete callback by showing the chosen device's name in a long
 * toast and logging the device; the list itself is left unchanged, and the position must be valid
 * in the adapter.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.bluetooth.BluetoothDevice;
import android.widget.Toast;

import adapter.DeviceListAdapter;
import app.ui.LogUtils;

class DeviceSelectListener implements DeviceListAdapter.Listener {
    final SettingPosFragment fragment;

    DeviceSelectListener(SettingPosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDelete(int deviceIndex) {
        BluetoothDevice device = fragment.deviceAdapter.getItem(deviceIndex);
        Toast.makeText(fragment.getActivity(), device.getName(), Toast.LENGTH_LONG).show();
        LogUtils.logDebug(getClass(), device.toString());
    }
}
