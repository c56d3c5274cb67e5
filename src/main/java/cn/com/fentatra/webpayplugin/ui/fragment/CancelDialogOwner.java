/*
 * Wraps a ConfirmDialog in two levels of holders, and both references are final, so the dialog
 * reached is fixed when the holders are built.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import app.dialog.ConfirmDialog;

/**
 * CancelDialogListener 经 owner.owner 找到要修改的 ConfirmDialog
 */
class CancelDialogOwner {
    final Holder owner;

    CancelDialogOwner(Holder owner) {
        this.owner = owner;
    }

    static class Holder {
        final ConfirmDialog owner;

        Holder(ConfirmDialog owner) {
            this.owner = owner;
        }
    }
}
