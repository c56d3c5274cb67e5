/*
 * Another VerifyPayTask dialog button that finishes the task's owning activity rather than
 * verifying the order again.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class SplashSecondExitDialogListener implements DialogInterface.OnClickListener {

	final SplashActivity.VerifyPayTask owner;

	SplashSecondExitDialogListener(SplashActivity.VerifyPayTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}

}
