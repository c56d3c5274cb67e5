/*
 * Handles confirmation of the exit dialog by ending the hosting activity with RESULT_OK and a
 * pay_result extra of cancel.
 */
package cn.com.fentatra.webpayplugin.ui.fragment.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.dialog.ConfirmDialog;

class ExitDialogListener extends ConfirmDialog.ConfirmListenerAdapter
{
	final ExitFragmentDialog dialog;
	
	ExitDialogListener(ExitFragmentDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onSubmitClick(DialogInterface dialog)
	{
   		Bundle bundle = new Bundle();
   		Intent nIntent = new Intent();
   		bundle.putString("pay_result", "cancel");
   		nIntent.putExtras(bundle);
   		// The result is set before finish so that it is delivered to the activity that started
   		// this one.
   		this.dialog.getActivity().setResult(Activity.RESULT_OK, nIntent);
   		this.dialog.getActivity().finish();
	}
}
