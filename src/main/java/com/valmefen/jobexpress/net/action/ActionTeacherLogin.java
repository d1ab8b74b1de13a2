/*
 * Sends the shared login request with the teacher type code "2" and reads the reply with the
 * student login handler.
 */
package com.valmefen.jobexpress.net.action;

import com.valmefen.jobexpress.enums.UType;

public class ActionTeacherLogin {
	public static class TeacherLoginPacket extends ActionStudentLogin.StudentLoginPacket {
		public TeacherLoginPacket(String domain, String account, String password, String deviceid, String appVersion) {
			super(UType.TEACHER, domain, account, password, deviceid, appVersion);
		}
	}

	public static class TeacherLoginHandler extends ActionStudentLogin.StudentLoginHandler {
	}
}
