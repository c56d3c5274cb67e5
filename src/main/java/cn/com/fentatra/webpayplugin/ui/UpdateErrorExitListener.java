/*
 * Sole button of the download-error dialog: finishes the update activity through exitUpdate
 * without opening the API screen.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class UpdateErrorExitListener implements DialogInterface.OnClickListener {

	final UpdateHandler owner;

	UpdateErrorExitListener(UpdateHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.exitUpdate();
	}

}
