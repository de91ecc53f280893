/*
 * Carries one page row: its content, the id of its notebook, its place in that notebook's chain
 * and its number. Setters exist only for what a page can change in place (title, content,
 * neighbours and number), while id, notebook, dates and type are fixed by the constructor.
 */
package at.theengine.android.blackink.dataobjects;

import java.util.Date;

/**
 * One row of the page table. Pages are chained by the ids of their neighbours (next, prev), -1
 * where there is none. type is 0 for text, 1 for a list and 2 for an image.
 */
public class Page {
	private int id;
	private String title;
	private String content;
	/**
	 * notebook is the owning notebook's id, not a Notebook object.
	 */
	private int notebook;
	private int next;
	private int prev;
	private Date creationDate;
	private Date updateDate;
	/**
	 * number is the page's position in its notebook; the tests expect it to count 1, 2, 3 along
	 * the chain.
	 */
	private int number;
	private int type;

	/**
	 * A new page, not stored yet. It starts empty, since the content column is not null.
	 */
	public Page(String title, int notebook, int next, int prev, int number, int type) {
		// Id 0 and null dates mark it as unstored; the caller passes next and prev, so linking it
		// into the chain is up to the caller.
		this(0, title, "", notebook, next, prev, null, null, number, type);
	}

	public Page(int id, String title, String content, int notebook, int next, int prev,
			Date creationDate, Date updateDate, int number, int type) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.notebook = notebook;
		this.next = next;
		this.prev = prev;
		this.creationDate = creationDate;
		this.updateDate = updateDate;
		this.number = number;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getNotebook() {
		return notebook;
	}

	public int getNext() {
		return next;
	}

	public void setNext(int next) {
		this.next = next;
	}

	public int getPrev() {
		return prev;
	}

	public void setPrev(int prev) {
		this.prev = prev;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}
}
