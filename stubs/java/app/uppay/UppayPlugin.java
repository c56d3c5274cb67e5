/*
 * Stand-in for the UnionPay payment plugin (app.uppay.UppayPlugin). startPay opens the stand-in
 * screen UppayPayActivity for a result; the result reaches the host's onActivityResult with the
 * extra "pay_result" = success / fail / cancel, as the plugin returns it.
 */
package app.uppay;

import android.app.Activity;
import android.content.Intent;

public class UppayPlugin {

	/** The plugin's request code for its result. */
	static final int REQUEST_CODE = 10;
	/** startPay: the plugin screen was started. */
	private static final int PLUGIN_VALID = 0;

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, UppayPayActivity.class);
		intent.putExtra(UppayPayActivity.EXTRA_TN, tn);
		intent.putExtra(UppayPayActivity.EXTRA_MODE, mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return PLUGIN_VALID;
	}

	/**
	 * The stand-in is always present; nothing to install.
	 */
	public static void install(Activity activity) {
	}
}
