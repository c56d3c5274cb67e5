package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class SplashExitDialogListener implements DialogInterface.OnClickListener {

	final SplashActivity2.VerifyReprintTask owner;

	SplashExitDialogListener(SplashActivity2.VerifyReprintTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}

}
