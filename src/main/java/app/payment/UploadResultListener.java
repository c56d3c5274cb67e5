/*
 * Button handler for ImageUploadTask's result dialog; it dismisses the AlertDialog it was built
 * with, which is the same dialog it is attached to.
 */
package app.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;

class UploadResultListener implements DialogInterface.OnClickListener {

    final ImageUploadTask owner;
    private final AlertDialog diaBuilder;

    UploadResultListener(ImageUploadTask owner, AlertDialog diaBuilder) {
        this.owner = owner;
        this.diaBuilder = diaBuilder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        diaBuilder.dismiss();
    }
}
