/*
 * Handles the "no" of the second cancel-payment question by reopening the fragment's pay-confirm
 * dialog, which it reaches through CancelPayConfirmListener2.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

class CancelPayNoListener2 implements DialogInterface.OnClickListener {
    final CancelPayConfirmListener2 owner;

    CancelPayNoListener2(CancelPayConfirmListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The index is ignored, so the payment goes on instead of being marked failed.
        owner.fragment.showPayConfirmDialog();
    }
}
