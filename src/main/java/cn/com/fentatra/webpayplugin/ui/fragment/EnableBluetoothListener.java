/*
 * Dialog click handler that turns on the Bluetooth adapter held by the SettingPosFragment it was
 * built with, whichever button was pressed.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

class EnableBluetoothListener implements DialogInterface.OnClickListener {
    final SettingPosFragment fragment;

    EnableBluetoothListener(SettingPosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 打开蓝牙，打开后需再次搜索
        fragment.bluetoothAdapter.enable();
    }
}
