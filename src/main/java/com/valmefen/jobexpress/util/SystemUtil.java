/*
 * One shared instance offers device and app helpers: the installed version name, the secure
 * Android id, and tinting of an activity's status bar.
 */
package com.valmefen.jobexpress.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.valmefen.jobexpress.R;

public class SystemUtil {
	private static final SystemUtil INSTANCE = new SystemUtil();

	public static SystemUtil getInstance() {
		return INSTANCE;
	}

	public String getSoftwareVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// When the package cannot be found, the result is an empty version string, not an
			// exception.
			return "";
		}
	}

	public String getDeviceId(Context context) {
		// The ANDROID_ID setting is returned as stored, with no fallback when it is absent.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Gives the status bar the theme colour and keeps content below it. */
	public void setSystemBarTint(Activity activity, View content) {
		activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.theme));
		content.setFitsSystemWindows(true);
	}
}
