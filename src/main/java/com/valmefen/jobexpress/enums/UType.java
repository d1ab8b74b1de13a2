/*
 * Maps each user type to the code sent as "type" in login requests and kept by PreferenceUser, for
 * example TEACHER to "2".
 */
package com.valmefen.jobexpress.enums;

/** The user types, with the codes that are stored and sent to the server. */
public enum UType {
	STUDENT("1"), TEACHER("2"), COMPANY("3");

	private final String code;

	UType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
