package signature;

import android.view.View;

/**
 * When clicked, resets the dialog's signature view to a white pad with its red box and an empty
 * path.
 */
class ClearListener implements View.OnClickListener {
    final SignatureDialog dialog;

    ClearListener(SignatureDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.signatureView.clear();

    }

}
