package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class SplashRetryClickListener implements DialogInterface.OnClickListener {

	final SplashActivity.ReprintVerifyTask owner;

	SplashRetryClickListener(SplashActivity.ReprintVerifyTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.new ReprintVerifyTask().execute((Void) null);
	}

}
