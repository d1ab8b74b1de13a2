/*
 * Carries one search config field. content is the field's whole JSON object as text, and name is
 * the search table's primary key.
 */
package com.valmefen.jobexpress.entity;

/** One field of the search config, stored by name with its JSON content. */
public class BaseDataConfigSearchEntity {
	private String name;
	private String content;

	public BaseDataConfigSearchEntity(String name, String content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
