/*
 * Sends the user from the ecard detail screen to the POS settings screen when a dialog button is
 * pressed.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

import app.ui.FragmentUtils;

class NavigatePosSettingListener implements DialogInterface.OnClickListener {
    final EcardDetailFragment owner;

    NavigatePosSettingListener(EcardDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The dialog is closed before the transaction, so it is not left showing over the new
        // SettingPosFragment1.
        dialogInterface.dismiss();
        // This uses the fragment manager of EcardDetailFragment, so the owner must still be
        // attached when the button is pressed.
        FragmentUtils.replaceFragment(owner.getFragmentManager(), new SettingPosFragment1(), true, true);
    }
}
