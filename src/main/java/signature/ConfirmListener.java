package signature;

import android.view.View;

/**
 * When clicked, passes the signature bitmap (null when the path is empty) to the dialog's callback
 * and then dismisses the dialog. If the callback throws, the stack trace is printed and the dialog
 * stays open.
 */
class ConfirmListener implements View.OnClickListener {
    final SignatureDialog dialog;

    ConfirmListener(SignatureDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.listener.onResult(dialog.signatureView.getSignature());
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
