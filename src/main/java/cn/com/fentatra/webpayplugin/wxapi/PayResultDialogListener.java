/*
 * Finishes WXPayEntryActivity when a button of the payment-result dialog is pressed, whichever
 * button it is.
 */
package cn.com.fentatra.webpayplugin.wxapi;

import android.content.DialogInterface;

class PayResultDialogListener implements DialogInterface.OnClickListener
{
	final WXPayEntryActivity activity;
	
	PayResultDialogListener(WXPayEntryActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
