/*
 * Retry button for a VerifyReprintTask dialog: builds a new VerifyReprintTask on the same activity
 * and executes it with a null argument.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class SplashRetryClickListener implements DialogInterface.OnClickListener {

	final SplashActivity.VerifyReprintTask owner;

	SplashRetryClickListener(SplashActivity.VerifyReprintTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.new VerifyReprintTask().execute((Void) null);
	}

}
