/*
 * Holds the search config check number, which is stored as the single check_search row with id 1.
 */
package com.valmefen.jobexpress.entity;

/** The search config check: a number that changes whenever the search config does. */
public class BaseDataCheckConfigSearchEntity {
	private int search;

	public BaseDataCheckConfigSearchEntity(int search) {
		this.search = search;
	}

	public int getSearch() {
		return search;
	}
}
