/*
 * Positive-button handler for UppayTask's install prompt: it closes the prompt first, then starts
 * the payment plugin installation from the owning task's activity.
 */
package app.payment;

import android.content.DialogInterface;

import app.uppay.UppayPlugin;

class InstallClickListener implements DialogInterface.OnClickListener {

    final UppayTask owner;

    InstallClickListener(UppayTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        UppayPlugin.install(owner.activity);
    }
}
