/*
 * Keeps the signed-in user in the private "user" preferences file: the login reply's JSON, the
 * user type, the account and the avatar url and time. Tokens and the register flag are not stored
 * on their own. Each getter re-reads and re-parses the stored JSON, so it always reflects the last
 * setLoginInfo.
 */
package com.valmefen.jobexpress.data.Preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmefen.jobexpress.entity.LoginResultEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in user: the login result as the server sent it, the user type and the account. */
public class PreferenceUser {
	private static final PreferenceUser INSTANCE = new PreferenceUser();

	public static PreferenceUser getInstace() {
		return INSTANCE;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	public void setLoginInfo(Context context, LoginResultEntity entity) {
		// Stores the reply's JSON text, which getLoginInfo parses back through the same
		// LoginResultEntity constructor.
		prefs(context).edit().putString("loginInfo", entity.toJson()).commit();
	}

	/** Null when no login result is stored. */
	public LoginResultEntity getLoginInfo(Context context) {
		String json = prefs(context).getString("loginInfo", null);
		try {
			// A stored text that no longer parses, or that lacks access_token, refresh_token or
			// usertop, throws JSONException and is treated as no login.
			return json == null ? null : new LoginResultEntity(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	public String getAccessToken(Context context) {
		LoginResultEntity entity = getLoginInfo(context);
		// A parsed entity always has its LoginInfo, so null here means only that no login is
		// stored.
		return entity == null ? null : entity.getLoginInfo().getAccess_token();
	}

	public String getRefreshToken(Context context) {
		LoginResultEntity entity = getLoginInfo(context);
		return entity == null ? null : entity.getLoginInfo().getRefresh_token();
	}

	public boolean isRegister(Context context) {
		LoginResultEntity entity = getLoginInfo(context);
		return entity != null && entity.isRegister();
	}

	public void setAvatarInfo(Context context, String avatarUrl, String avatarTime) {
		prefs(context).edit().putString("avatar_url", avatarUrl).putString("avatar_time", avatarTime).commit();
	}

	public void setUserType(Context context, String userType) {
		prefs(context).edit().putString("userType", userType).commit();
	}

	public String getUserType(Context context) {
		// Returns an empty string, not null, when no type was set; the stored values are UType
		// codes.
		return prefs(context).getString("userType", "");
	}

	public void setAccount(Context context, String account) {
		prefs(context).edit().putString("account", account).commit();
	}
}
