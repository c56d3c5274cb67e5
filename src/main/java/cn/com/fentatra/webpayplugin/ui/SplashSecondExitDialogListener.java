package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class SplashSecondExitDialogListener implements DialogInterface.OnClickListener {

	final SplashActivity2.VerifyPayTask owner;

	SplashSecondExitDialogListener(SplashActivity2.VerifyPayTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}

}
