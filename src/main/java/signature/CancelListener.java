package signature;

import android.view.View;

/**
 * When clicked, cancels the owning signature dialog and does not call the result callback.
 */
class CancelListener implements View.OnClickListener {
    final SignatureDialog dialog;

    CancelListener(SignatureDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
