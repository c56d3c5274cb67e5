/*
 * Update button on the update offer: creates the DownloadThread and a horizontal, non-cancellable
 * progress dialog, both stored on the activity, then starts the download.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class UpdateStartListener implements DialogInterface.OnClickListener {

	final UpdateVesrion owner;

	UpdateStartListener(UpdateVesrion owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.downloadThread = owner.new DownloadThread();
		owner.progressDialog = new ProgressDialog(owner);
		owner.progressDialog.setMessage("升级中");
		owner.progressDialog.setCancelable(false);
		owner.progressDialog.setIndeterminate(false);
		owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		owner.progressDialog.setButton("取消", new DownloadCancelListener(this));
		// Because the dialog is shown before the thread starts, UpdateHandler's progress messages
		// always find progressDialog assigned.
		owner.progressDialog.show();
		owner.downloadThread.start();
	}

}
