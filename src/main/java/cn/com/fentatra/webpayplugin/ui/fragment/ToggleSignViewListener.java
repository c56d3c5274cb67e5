/*
 * Opens SaleFragment's signing dialog and hides the signature prompt text first if it is showing.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.view.View;

class ToggleSignViewListener implements View.OnClickListener {
    final SaleFragment fragment;

    ToggleSignViewListener(SaleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The text is set to GONE only when it is VISIBLE, so once it is hidden, later clicks just
        // show the dialog.
        if (fragment.signatureText.getVisibility() == View.VISIBLE) {
            fragment.signatureText.setVisibility(View.GONE);
        }
        fragment.signDialog.show();
    }
}
