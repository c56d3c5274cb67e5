/*
 * Ends the "2" cancel path the same way: it closes the notice and cancels the payment.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

class DismissAndCloseListener2 implements DialogInterface.OnClickListener {
    final ContactHotlineListener2 owner;

    DismissAndCloseListener2(ContactHotlineListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The chain runs ContactHotlineListener2, then CancelPayConfirmListener2, then the
        // fragment that owns this whole dialog sequence.
        owner.owner.fragment.cancelPayment();
    }
}
