/*
 * Parses a login reply's data object into the tokens, the usertop block and the register flag. It
 * keeps the object's JSON text so PreferenceUser can store it and rebuild the same entity later.
 */
package com.valmefen.jobexpress.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** A login reply: the tokens, whether a student registered the job intention, and the user's top. */
public class LoginResultEntity {
	private final String json;
	private final LoginInfo loginInfo;
	private final UserTop userTop;
	private final boolean register;

	public LoginResultEntity(JSONObject data) throws JSONException {
		// Taken first and covering the whole object, so the stored text keeps fields this class
		// does not read.
		json = data.toString();
		// getString throws when either token is missing, so the whole login fails to parse.
		loginInfo = new LoginInfo(data.getString("access_token"), data.getString("refresh_token"));
		userTop = new UserTop(data.getJSONObject("usertop"));
		// optInt gives 0 when register is missing or not numeric, so only a value that reads as 1
		// counts as registered.
		register = data.optInt("register") == 1;
	}

	public String toJson() {
		return json;
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public UserTop getUserTop() {
		return userTop;
	}

	public boolean isRegister() {
		return register;
	}

	public static class LoginInfo {
		private final String access_token;
		private final String refresh_token;

		public LoginInfo(String access_token, String refresh_token) {
			this.access_token = access_token;
			this.refresh_token = refresh_token;
		}

		public String getAccess_token() {
			return access_token;
		}

		public String getRefresh_token() {
			return refresh_token;
		}
	}
}
