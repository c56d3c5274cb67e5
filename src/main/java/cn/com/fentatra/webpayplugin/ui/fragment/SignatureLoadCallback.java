/*
 * Receives a loaded signature image and stores it in SaleFragment. There it becomes the bitmap
 * that SignUploadClickListener checks and the image shown in signImage.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.graphics.Bitmap;

import cn.com.fentatra.webpayplugin.listener.ResultCallback;

class SignatureLoadCallback implements ResultCallback {
    final SaleFragment fragment;

    SignatureLoadCallback(SaleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object obj) {
        // A null result is ignored, so any earlier signature stays in place.
        if (obj != null) {
            // Any non-null result must be a Bitmap, or this cast throws ClassCastException.
            Bitmap bitmap = (Bitmap) obj;
            fragment.signatureBitmap = bitmap;
            fragment.signImage.setImageBitmap(bitmap);
        }
    }
}
