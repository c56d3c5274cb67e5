/*
 * Install button of the download-done prompt: passes the saved APK to the system package installer
 * through installApk.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class UpdateInstallListener implements DialogInterface.OnClickListener {

	final UpdateHandler owner;

	UpdateInstallListener(UpdateHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.installApk();
	}

}
