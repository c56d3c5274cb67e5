/*
 * Builds AlertDialogs from the caller's context and shows them at once, as plain alerts,
 * two-button confirms and single-button alerts. The int overloads take string resource ids for
 * title and message, and the String overloads take the text itself. Confirm and positive alerts
 * are set non-cancelable, so the back key or an outside tap won't close them and the user must
 * press a button.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

	public static void showAlert(Context context, int title, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title).setPositiveButton(android.R.string.ok, null).setMessage(message);
		builder.create().show();
	}
	
	public static void showAlert(Context context,String title,String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title).setPositiveButton(android.R.string.ok, null).setMessage(message);
		builder.create().show();
	}
	
	public static void showConfirm(Context context, int title, int message, CharSequence btn_yes, DialogInterface.OnClickListener listener_yes,
                                   CharSequence btn_no, DialogInterface.OnClickListener listener_no) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title).setPositiveButton(btn_yes, listener_yes)
                .setNegativeButton(btn_no, listener_no)
				.setMessage(message)
				.setCancelable(false);
		builder.create().show();
	}
	
	public static void showConfirm(Context context, String title, String message, CharSequence btn_yes, DialogInterface.OnClickListener listener_yes,
                                   CharSequence btn_no, DialogInterface.OnClickListener listener_no) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title).setPositiveButton(btn_yes, listener_yes)
                .setNegativeButton(btn_no, listener_no)
				.setMessage(message)
				.setCancelable(false);
		builder.create().show();
	}
	
	public static void showPositiveAlert(Context context, int title, int message, CharSequence btn, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title).setPositiveButton(btn, listener)
				.setMessage(message)
				.setCancelable(false);
		builder.create().show();
	}
	
	public static void showPositiveAlert(Context context, String title,String message, CharSequence btn, DialogInterface.OnClickListener listener) {
		// Requires an Activity context, since any other Context fails this cast. Nothing is shown
		// while the activity is finishing, so no dialog is attached to a window that is going
		// away; of all the overloads, only this one checks.
		if(!((Activity) context).isFinishing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setTitle(title).setPositiveButton(btn, listener)
			.setMessage(message)
			.setCancelable(false);
			builder.create().show();
		}
		
		
	}
}
