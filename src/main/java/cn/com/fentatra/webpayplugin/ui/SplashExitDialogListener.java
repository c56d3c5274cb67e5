/*
 * Another VerifyReprintTask dialog button that finishes the task's owning activity, ending the
 * splash flow instead of retrying.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class SplashExitDialogListener implements DialogInterface.OnClickListener {

	final SplashActivity.VerifyReprintTask owner;

	SplashExitDialogListener(SplashActivity.VerifyReprintTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}

}
