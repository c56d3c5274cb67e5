/*
 * Handles the confirm button of the bind prompt that BluetoothPrintFlow.startPrint shows when
 * there is no live connection and no saved device. It sets OrderInformationFragment.autoPay and
 * replaces the current fragment with SettingPosFragment1 through the flow's activity.
 */
package app.printflow;

import android.content.DialogInterface;

import cn.com.fentatra.webpayplugin.ui.fragment.OrderInformationFragment;
import cn.com.fentatra.webpayplugin.ui.fragment.SettingPosFragment1;

import app.dialog.ConfirmDialog;
import app.ui.FragmentUtils;

class BindConfirmCallback extends ConfirmDialog.ConfirmListenerAdapter{
    final BluetoothPrintFlow printFlow;

    BindConfirmCallback(BluetoothPrintFlow bluetoothPrintFlow) {
        printFlow = bluetoothPrintFlow;
    }

    @Override
    public void onSubmitClick(DialogInterface dialog) {
        OrderInformationFragment.autoPay = true;
        FragmentUtils.replaceFragment(printFlow.activity.getSupportFragmentManager(),
                SettingPosFragment1.newInstance(true), true, true);
    }
}
