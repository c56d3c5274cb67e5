/*
 * Negative-button handler for UppayTask's order-failure dialog; clicking it just dismisses that
 * dialog.
 */
package app.payment;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

    final UppayTask owner;

    CancelListener(UppayTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
