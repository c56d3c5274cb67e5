/*
 * On dialog submit, starts an OrderQueryTask for singleOrder's order number and totalAmount.
 * Success is routed to OrderInformationAPIFragment.showSuccess.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

import app.dialog.ConfirmDialog;

class OrderQueryDialogCallback extends ConfirmDialog.ConfirmListenerAdapter {
    final OrderInformationAPIFragment fragment;

    OrderQueryDialogCallback(OrderInformationAPIFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onSubmitClick(DialogInterface dialog) {
        // These prints write to standard output before the task is built.
        System.out.println(fragment.context);
        System.out.println(fragment.singleOrder);
        // singleOrder and its getTransData() result must both be non-null, because they are
        // dereferenced here and again when the task is built.
        System.out.println(fragment.singleOrder.getTransData());
        System.out.println(fragment.singleOrder.getTransData().getHKOrderNo());
        System.out.println(fragment.totalAmount);
        // The order number comes from the transaction data, not from singleOrder directly.
        OrderQueryTask task = new OrderQueryTask(this,
                fragment.context,
                fragment.singleOrder.getTransData().getHKOrderNo(),
                fragment.totalAmount);
        task.execute(new Void[]{null});
    }
}
