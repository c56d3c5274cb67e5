/*
 * Cancel on the update offer: skips the download, finishes the update activity and still opens the
 * API screen.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class UpdateLaterListener implements DialogInterface.OnClickListener {

	final UpdateVesrion owner;

	UpdateLaterListener(UpdateVesrion owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.exitUpdate();
		owner.openApi();
	}

}
