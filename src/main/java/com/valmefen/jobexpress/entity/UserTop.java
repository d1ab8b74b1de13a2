/*
 * Reads the user's name, avatar url and avatar time from the login reply's usertop object.
 * optString gives an empty string, not null, for any field that is missing.
 */
package com.valmefen.jobexpress.entity;

import org.json.JSONObject;

/** The user's name and avatar, as shown at the top of the user's pages. */
public class UserTop {
	private final String name;
	private final String avatar_url;
	private final String avatar_time;

	public UserTop(JSONObject data) {
		name = data.optString("name");
		avatar_url = data.optString("avatar_url");
		avatar_time = data.optString("avatar_time");
	}

	public String getName() {
		return name;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public String getAvatar_time() {
		return avatar_time;
	}
}
