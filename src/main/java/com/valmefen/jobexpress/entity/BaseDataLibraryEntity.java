/*
 * Carries a library between the check reply, the fetch reply and the library table, keyed by name.
 * The check fills md5 and updatetime and leaves content null. The fetch fills content, with a null
 * md5 and a time of 0, so the setters let a fetched entity take the checked values before it is
 * saved.
 */
package com.valmefen.jobexpress.entity;

/** A base data library: from the check its name, md5 and update time; from the fetch its content. */
public class BaseDataLibraryEntity {
	private String name;
	private String md5;
	private long updatetime;
	private String content;

	public BaseDataLibraryEntity(String name, String md5, long updatetime, String content) {
		this.name = name;
		this.md5 = md5;
		this.updatetime = updatetime;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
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
