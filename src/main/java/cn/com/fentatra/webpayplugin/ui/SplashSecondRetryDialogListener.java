/*
 * Retry handler for a VerifyPayTask dialog that reruns payment verification for the same order by
 * passing the old task's orderNo to a new task.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class SplashSecondRetryDialogListener implements DialogInterface.OnClickListener {

	final SplashActivity.VerifyPayTask owner;

	SplashSecondRetryDialogListener(SplashActivity.VerifyPayTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.new VerifyPayTask(owner.orderNo).execute((Void) null);
	}

}
