/*
 * Negative-button handler for UppayTask's install prompt: declining closes the prompt without
 * installing anything.
 */
package app.payment;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

    final UppayTask owner;

    DismissListener(UppayTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
