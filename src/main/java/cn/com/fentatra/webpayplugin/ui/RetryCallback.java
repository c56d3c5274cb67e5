/*
 * Callbacks for MainHandler's reload-order dialog: confirming reruns the order load, and
 * cancelling finishes the activity.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.content.DialogInterface;

import app.dialog.ConfirmDialog;

class RetryCallback extends ConfirmDialog.ConfirmListenerAdapter {

	final MainHandler owner;

	RetryCallback(MainHandler owner) {
		this.owner = owner;
	}

	/**
	 * A payAuthority of "backout", in any case, reloads through OrderListTask; any other value,
	 * null included, reloads through OrderQueryTask.
	 */
	@Override
	public void onSubmitClick(DialogInterface dialog) {
		// 重新加载订单信息
		if ("backout".equalsIgnoreCase(owner.activity.payAuthority))
			owner.activity.new OrderListTask().execute((Void) null);
		else
			owner.activity.new OrderQueryTask().execute((Void) null);
	}

	@Override
	public void onCancelClick() {
		owner.activity.finish();
	}

}
