/*
 * Carries the style between the check, the fetch and the style table. The check gives updatetime
 * with null content, and the fetch gives content with a time of 0, so setUpdatetime merges the two
 * before saving.
 */
package com.valmefen.jobexpress.entity;

/** The school's style (JSON content) and the update time the style check gave for it. */
public class BaseDataStyleEntity {
	private long updatetime;
	private String content;

	public BaseDataStyleEntity(long updatetime, String content) {
		this.updatetime = updatetime;
		this.content = content;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public String getContent() {
		return content;
	}
}
