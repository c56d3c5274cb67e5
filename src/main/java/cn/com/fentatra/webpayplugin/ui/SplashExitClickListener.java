package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class SplashExitClickListener implements DialogInterface.OnClickListener {

	final SplashActivity.ReprintVerifyTask owner;

	SplashExitClickListener(SplashActivity.ReprintVerifyTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}

}
