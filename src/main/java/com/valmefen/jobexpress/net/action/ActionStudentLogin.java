/*
 * Builds the login request for any user type and parses the reply into a LoginResultEntity; the
 * teacher, company and automatic logins reuse this packet and handler. The request carries the
 * type code, the school domain, the account, the password, the device id and the app version, sent
 * to urlBase plus "api/login".
 */
package com.valmefen.jobexpress.net.action;

import chonwhite.httpoperation.HandledResult;
import chonwhite.operation.BasePacket;

import com.valmefen.jobexpress.MApplication;
import com.valmefen.jobexpress.entity.LoginResultEntity;
import com.valmefen.jobexpress.enums.UType;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionStudentLogin {
	public static class StudentLoginPacket extends BasePacket {
		public StudentLoginPacket(String domain, String account, String password, String deviceid, String appVersion) {
			// The public constructor fixes the type to STUDENT; subclasses pass their own type
			// through the protected one.
			this(UType.STUDENT, domain, account, password, deviceid, appVersion);
		}

		protected StudentLoginPacket(UType type, String domain, String account, String password, String deviceid,
				String appVersion) {
			super(1010, MApplication.urlBase + "api/login", "type", type.getCode(), "school", domain,
					"account", account, "password", password, "deviceid", deviceid, "version", appVersion);
		}
	}

	/** The login result; a refusal leaves its code and msg in the extras. */
	public static class StudentLoginHandler extends BaseHandler {
		@Override
		protected HandledResult handleData(JSONObject reply) throws JSONException {
			// Reached only for code 200; a data object without tokens or usertop still throws
			// JSONException.
			return new HandledResult(new LoginResultEntity(reply.getJSONObject("data")), null, null);
		}
	}
}
