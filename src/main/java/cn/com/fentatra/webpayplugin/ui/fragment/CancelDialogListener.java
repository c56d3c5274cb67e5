/*
 * Handles a dialog button press by walking three owner links up from its CancelDialogOwner and
 * turning that object's cancel display off with setShowCancel(false).
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final CancelDialogOwner owner;

    CancelDialogListener(CancelDialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored, so every button of the dialog has the same effect.
        owner.owner.owner.setShowCancel(false);
    }
}
