/*
 * Handles "yes" to cancelling the payment by showing a one-button notice that points to a service
 * hotline for order questions.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

import app.ui.DialogUtils;

class ContactHotlineListener implements DialogInterface.OnClickListener {
    final CancelPayConfirmListener owner;

    ContactHotlineListener(CancelPayConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Confirming the notice runs DismissAndCloseListener, which closes it and then cancels the
        // payment on the fragment.
        DialogUtils.showPositiveAlert(owner.fragment.context, "提示", "您如果对订单有疑惑，请联系服务热线400-000-0000。", "确定", new DismissAndCloseListener(this));
    }
}
