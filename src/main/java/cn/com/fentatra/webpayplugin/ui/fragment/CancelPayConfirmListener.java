/*
 * Answers a dialog button with a second yes/no question asking whether to cancel the payment.
 * "Yes" goes on to the hotline notice in ContactHotlineListener, and "no" reopens the fragment's
 * pay-failed dialog.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

import app.ui.DialogUtils;

class CancelPayConfirmListener implements DialogInterface.OnClickListener {
    final OrderInformationFragment fragment;

    CancelPayConfirmListener(OrderInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Each click builds new child listeners that point back here, so they can reach the
        // fragment through the owner field.
        DialogUtils.showConfirm(fragment.context, "提示", "是否取消支付", "是", new ContactHotlineListener(this), "否", new CancelPayNoListener(this));
    }
}
