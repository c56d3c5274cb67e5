/*
 * Progress-dialog cancel: flags the download thread to stop at its next read, then opens the API
 * screen without waiting for it.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnClickListener {

	final UpdateStartListener owner;

	DownloadCancelListener(UpdateStartListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.downloadThread.setCancelled(true);
		owner.owner.openApi();
	}

}
