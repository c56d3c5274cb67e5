/*
 * Exit button of the install prompt: skips installing the downloaded APK and opens the API screen,
 * which also finishes the update activity.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class UpdateCancelDialogListener implements DialogInterface.OnClickListener {

	final UpdateHandler owner;

	UpdateCancelDialogListener(UpdateHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.openApi();
	}

}
