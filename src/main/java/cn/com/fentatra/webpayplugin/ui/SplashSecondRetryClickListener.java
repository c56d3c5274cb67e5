package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

class SplashSecondRetryClickListener implements DialogInterface.OnClickListener {

	final SplashActivity.PayVerifyTask owner;

	SplashSecondRetryClickListener(SplashActivity.PayVerifyTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.new PayVerifyTask().execute((Void) null);
	}

}
