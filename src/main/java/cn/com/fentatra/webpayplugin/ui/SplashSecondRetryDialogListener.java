package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class SplashSecondRetryDialogListener implements DialogInterface.OnClickListener {

	final SplashActivity2.VerifyPayTask owner;

	SplashSecondRetryDialogListener(SplashActivity2.VerifyPayTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.new VerifyPayTask(owner.orderNo).execute((Void) null);
	}

}
