/*
 * Exit button for a VerifyPayTask dialog: finishes the task's owning activity, abandoning payment
 * verification for that order.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class SplashSecondExitClickListener implements DialogInterface.OnClickListener {

	final SplashActivity.VerifyPayTask owner;

	SplashSecondExitClickListener(SplashActivity.VerifyPayTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}

}
