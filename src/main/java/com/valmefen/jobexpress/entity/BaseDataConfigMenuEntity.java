/*
 * Carries one config menu entry. content is the entry's whole JSON object as text, and subtype is
 * the menu table's primary key.
 */
package com.valmefen.jobexpress.entity;

/** One entry of a fetched config menu, stored under its subtype. */
public class BaseDataConfigMenuEntity {
	private String subtype;
	private String content;

	public BaseDataConfigMenuEntity(String subtype, String content) {
		this.subtype = subtype;
		this.content = content;
	}

	public String getSubtype() {
		return subtype;
	}

	public String getContent() {
		return content;
	}
}
