/*
 * Passes the tag and message straight to Android's Log at info or error level.
 */
package com.valmefen.jobexpress.util;

import android.util.Log;

public class LoggerUtil {
	public static void LogI(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void LogE(String tag, String msg) {
		Log.e(tag, msg);
	}
}
