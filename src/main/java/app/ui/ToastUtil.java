/*
 * Gives several names to the inherited toast helpers: show, showToast, showText and showTextRes
 * all display a short toast from a string or a string resource, while showWarning shows a string
 * as a long toast.
 */
package app.ui;

import android.content.Context;

import com.elralix.webpay.bluetooth.datalink.util.T;

public class ToastUtil extends T {

	public static void show(Context context, String msg) {
		shortShow(context, msg);
	}

	public static void show(Context context, int resId) {
		shortShow(context, resId);
	}

	public static void showToast(Context context, String msg) {
		shortShow(context, msg);
	}

	public static void showToast(Context context, int resId) {
		shortShow(context, resId);
	}

	public static void showText(Context context, String msg) {
		shortShow(context, msg);
	}

	public static void showTextRes(Context context, int resId) {
		shortShow(context, resId);
	}

	public static void showWarning(Context context, String msg) {
		longShow(context, msg);
	}
}
