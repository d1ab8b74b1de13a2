/*
 * Shows a short toast from either literal text or a string resource id, using the given context.
 */
package com.valmefen.jobexpress.util;

import android.content.Context;
import android.widget.Toast;

public class SuperToastUtils {
	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
