/*
 * Builds a ConfirmDialog with a cancel button that asks whether to abandon the unfinished
 * transaction; confirming runs ExitDialogListener, which ends the host activity with a cancel
 * result.
 */
package cn.com.fentatra.webpayplugin.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import app.dialog.ConfirmDialog;

public class ExitFragmentDialog extends DialogFragment
{
	public static ExitFragmentDialog newInstance()
	{
		return new ExitFragmentDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		ConfirmDialog dialog = new ConfirmDialog(getActivity());
		dialog.setShowCancel(true).setListener(new ExitDialogListener(this)).showMessage("交易尚未完成,确定放弃?");			
        return dialog;
    }
}
