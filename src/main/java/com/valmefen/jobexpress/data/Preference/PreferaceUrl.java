/*
 * Keeps the school's urls, domain, app key and app id in the private "url" preferences file and
 * copies them back into MApplication's static fields. set writes all seven together; restore,
 * called from MApplication.onCreate, sets a field to null when its key was never stored.
 */
package com.valmefen.jobexpress.data.Preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmefen.jobexpress.MApplication;

/** The school's urls and keys from the last login, restored into MApplication at start. */
public class PreferaceUrl {
	private static final PreferaceUrl INSTANCE = new PreferaceUrl();

	public static PreferaceUrl getInstance() {
		return INSTANCE;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("url", Context.MODE_PRIVATE);
	}

	public void set(Context context, String urlBase, String urlSchool, String urlHelp, String urlAbout,
			String domain, String appKey, String appID) {
		// commit writes synchronously, so a restore run straight afterwards already sees the new
		// values.
		prefs(context).edit().putString("urlBase", urlBase).putString("urlSchool", urlSchool)
				.putString("urlHelp", urlHelp).putString("urlAbout", urlAbout).putString("domain", domain)
				.putString("appKey", appKey).putString("appID", appID).commit();
	}

	public void restore(Context context) {
		SharedPreferences p = prefs(context);
		MApplication.urlBase = p.getString("urlBase", null);
		MApplication.urlSchool = p.getString("urlSchool", null);
		MApplication.urlHelp = p.getString("urlHelp", null);
		MApplication.urlAbout = p.getString("urlAbout", null);
		MApplication.domain = p.getString("domain", null);
		MApplication.appKey = p.getString("appKey", null);
		MApplication.appID = p.getString("appID", null);
	}
}
