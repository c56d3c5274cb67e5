/*
 * Sends log lines to android.util.Log at five levels, tagged with the simple name of the given
 * class, and only while the shared flag is on.
 */
package app.ui;

import android.util.Log;

public class LogUtils {

	/**
	 * Static, so setEnabled switches logging for every caller at once; it starts on.
	 */
	private static boolean DEBUG = true;

	public static void setEnabled(boolean enable) {
		DEBUG = enable;
	}

	public static <T> void logInfo(Class<T> className, String message) {
		if (DEBUG) {
			Log.i(className.getSimpleName(), message);
		}
	}

	public static <T> void logDebug(Class<T> className, String message) {
		if (DEBUG) {
			Log.d(className.getSimpleName(), message);
		}
	}

	public static <T> void logError(Class<T> className, String message) {
		if (DEBUG) {
			Log.e(className.getSimpleName(), message);
		}
	}

	public static <T> void logVerbose(Class<T> className, String message) {
		if (DEBUG) {
			Log.v(className.getSimpleName(), message);
		}
	}

	public static <T> void logWarning(Class<T> className, String message) {
		if (DEBUG) {
			Log.w(className.getSimpleName(), message);
		}
	}

}
