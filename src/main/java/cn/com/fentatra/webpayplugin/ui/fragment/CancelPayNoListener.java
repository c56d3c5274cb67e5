/*
 * Handles the "no" of the cancel-payment question by going back to the fragment's pay-failed
 * dialog, which it reaches through CancelPayConfirmListener.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

class CancelPayNoListener implements DialogInterface.OnClickListener {
    final CancelPayConfirmListener owner;

    CancelPayNoListener(CancelPayConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index is not checked, so the dialog only needs to wire this listener to its
        // negative button.
        owner.fragment.showPayFailedDialog();
    }
}
