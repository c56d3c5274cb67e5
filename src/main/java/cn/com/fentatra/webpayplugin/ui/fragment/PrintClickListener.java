/*
 * Print button handler: it wraps the fragment's order number in a new PayInfo and starts a
 * Bluetooth print flow with the fragment's money.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.view.View;

import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;

import app.printflow.BluetoothPrintFlow;

class PrintClickListener implements View.OnClickListener {
    final POSPrintFragment fragment;

    PrintClickListener(POSPrintFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Only the order number is set on the PayInfo; all its other fields are left at their
        // defaults.
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderNo(fragment.orderNo);
        // A new flow is built on each click. It uses the hosting activity, and getActivity() is
        // null when the fragment is detached.
        new BluetoothPrintFlow(fragment.getActivity(), payInfo, fragment.money, 2).startPrint();
    }
}
