/*
 * Sends the same login request as a student login but with the company type code "3", and reads
 * the reply with the student login handler.
 */
package com.valmefen.jobexpress.net.action;

import com.valmefen.jobexpress.enums.UType;

public class ActionCompanyLogin {
	/** The company login, under the name its callers use. */
	public static class StudentLoginPacket extends ActionStudentLogin.StudentLoginPacket {
		public StudentLoginPacket(String domain, String account, String password, String deviceid, String appVersion) {
			super(UType.COMPANY, domain, account, password, deviceid, appVersion);
		}
	}

	public static class CompanyLoginHandler extends ActionStudentLogin.StudentLoginHandler {
	}
}
