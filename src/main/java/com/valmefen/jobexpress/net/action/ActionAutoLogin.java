/*
 * Builds the automatic login request from the tokens saved by the last login and parses its reply
 * with the student login handler, so it yields the same LoginResultEntity or refusal extras.
 */
package com.valmefen.jobexpress.net.action;

import chonwhite.operation.BasePacket;

import com.valmefen.jobexpress.MApplication;
import com.valmefen.jobexpress.data.Preference.PreferenceUser;

public class ActionAutoLogin {
	/** Sends the stored tokens; code 401 in the reply means they are no longer valid. */
	public static class AutoLoginPacket extends BasePacket {
		public AutoLoginPacket(String deviceId, String appVersion, String userType) {
			// Tokens and urlBase are read when the packet is built, so tokens are null if no login
			// is stored. userType is expected to be a UType code.
			super(1011, MApplication.urlBase + "api/login/auto",
					"access_token", PreferenceUser.getInstace().getAccessToken(MApplication.getInstace()),
					"refresh_token", PreferenceUser.getInstace().getRefreshToken(MApplication.getInstace()),
					"type", userType, "deviceid", deviceId, "version", appVersion);
		}
	}

	public static class AutoLoginHandler extends ActionStudentLogin.StudentLoginHandler {
	}
}
