/*
 * On dialog submit, starts a StatusQueryTask for the order number in createOrderData and the
 * fragment's amount. Success is sent back to OrderInformationAPIFragment3.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

import app.dialog.ConfirmDialog;

class StatusQueryDialogCallback extends ConfirmDialog.ConfirmListenerAdapter {
    final OrderInformationAPIFragment3 fragment;

    StatusQueryDialogCallback(OrderInformationAPIFragment3 fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onSubmitClick(DialogInterface dialog) {
        // Only the context and amount are printed here.
        System.out.println(fragment.hostContext);
        System.out.println(fragment.amount);
        // createOrderData must be non-null, because its order number is read while the task is
        // being built.
        StatusQueryTask task = new StatusQueryTask(this,
                fragment.hostContext,
                fragment.createOrderData.getHKOrderNo(),
                fragment.amount);
        task.execute(new Void[]{null});
    }
}
