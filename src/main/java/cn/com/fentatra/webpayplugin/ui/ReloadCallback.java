/*
 * Callbacks for MainHandler's device-connection dialog: confirming runs a fresh PayResultTask on
 * the activity to reinitialise, while cancelling finishes the activity.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

import app.dialog.ConfirmDialog;

class ReloadCallback extends ConfirmDialog.ConfirmListenerAdapter {

	final MainHandler owner;

	ReloadCallback(MainHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onSubmitClick(DialogInterface dialog) {
		// 重新初始化
		owner.activity.new PayResultTask().execute((Void) null);
	}

	@Override
	public void onCancelClick() {
		owner.activity.finish();
	}

}
