/*
 * On dialog submit, starts an OrderInfoTask built from the fragment's context, its order number
 * from orderData and its amount. The task then reports a successful payment back to that same
 * OrderInformationFragment.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

import app.dialog.ConfirmDialog;

class OrderInfoDialogCallback extends ConfirmDialog.ConfirmListenerAdapter {
    final OrderInformationFragment fragment;

    OrderInfoDialogCallback(OrderInformationFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onSubmitClick(DialogInterface dialog) {
        // fragment.orderData must be non-null here, because its order number is read while the
        // task is being built.
        OrderInfoTask task = new OrderInfoTask(this,
                fragment.context,
                fragment.orderData.getHKOrderNo(),
                fragment.amount);
        // The task takes a single null element as its Void parameter, and a new task is created on
        // each submit.
        task.execute(new Void[]{null});
    }
}
