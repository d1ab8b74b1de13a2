/*
 * Holds one node of a library tree as an id, a parent id and a level. It also holds the checked
 * and expanded flags, the only fields that can change after construction; both start false.
 */
package com.valmefen.jobexpress.entity;

/** One node of a library tree (district, certificate, skill, language and rank). */
public class TreeEntity {
	private int id;
	private String title;
	private boolean hasParent;
	private boolean hasChild;
	private int parent;
	private int level;
	private boolean checked;
	private boolean expanded;

	public TreeEntity(int id, String title, boolean hasParent, boolean hasChild, int parent, int level) {
		this.id = id;
		this.title = title;
		this.hasParent = hasParent;
		this.hasChild = hasChild;
		this.parent = parent;
		this.level = level;
	}

	/** An entry that stands for the whole of parent, listed among its children. */
	public TreeEntity(String title, TreeEntity parent) {
		// For a parent with id 12 at level 1, the new entry gets id 12, parent 12 and level 2,
		// with hasParent true and hasChild false. Because it shares the parent's id, the id alone
		// does not tell the two apart.
		this(parent.getId(), title, true, false, parent.getId(), parent.getLevel() + 1);
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getParent() {
		return parent;
	}

	public int getLevel() {
		return level;
	}

	public boolean isHasParent() {
		return hasParent;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
