/*
 * On dialog submit, starts a RefundQueryTask for the order number in orderData's transaction data
 * and the fragment's amount. The task reports success back to OrderInformationAPIFragment2.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

import app.dialog.ConfirmDialog;

class RefundQueryDialogCallback extends ConfirmDialog.ConfirmListenerAdapter {
    final OrderInformationAPIFragment2 fragment;

    RefundQueryDialogCallback(OrderInformationAPIFragment2 fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onSubmitClick(DialogInterface dialog) {
        // This writes context, order data, transaction data, order number and amount to standard
        // output.
        System.out.println(fragment.hostContext);
        System.out.println(fragment.orderData);
        // orderData and getTransData() must be non-null, because both the prints and the task
        // arguments dereference them.
        System.out.println(fragment.orderData.getTransData());
        System.out.println(fragment.orderData.getTransData().getHKOrderNo());
        System.out.println(fragment.amount);
        RefundQueryTask task = new RefundQueryTask(this,
                fragment.hostContext,
                fragment.orderData.getTransData().getHKOrderNo(),
                fragment.amount);
        // A fresh task is created on each submit, with one null Void argument.
        task.execute(new Void[]{null});
    }
}
