/*
 * Carries one row of the menu check reply and of the check_menu table; type is that table's
 * primary key, and url is what GetConfigMenuPacket fetches.
 */
package com.valmefen.jobexpress.entity;

/** One config menu as the check lists it: its type, the md5 of its content and where to fetch it. */
public class BaseDataCheckConfigMenuEntity {
	private String type;
	private String md5;
	private String url;

	public BaseDataCheckConfigMenuEntity(String type, String md5, String url) {
		this.type = type;
		this.md5 = md5;
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public String getMd5() {
		return md5;
	}

	public String getUrl() {
		return url;
	}
}
