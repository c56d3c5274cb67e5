/*
 * Upload button for the sale signature: it refuses with a toast until a signature bitmap exists,
 * and otherwise asks SaleFragment to upload it.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.view.View;

import app.ui.ToastUtil;

class SignUploadClickListener implements View.OnClickListener {
    final SaleFragment fragment;

    SignUploadClickListener(SaleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // signatureBitmap is set by SignatureLoadCallback, so an upload is possible only after a
        // signature has loaded.
        if (fragment.signatureBitmap == null) {
            ToastUtil.showToast(fragment.getActivity(), "请先签名再上传");
        } else {
            fragment.uploadImage();
        }
    }
}
