/*
 * Holds a notebook's id, title and creation and update dates; only the title can change after
 * construction.
 */
package at.theengine.android.blackink.dataobjects;

import java.util.Date;

/**
 * One row of the notebook table. A notebook made from a title alone is not stored yet, so it has
 * no id and no dates; insertNotebook sets the dates.
 */
public class Notebook {
	private int id;
	private String title;
	/**
	 * creationDate has no getter, so only the constructor and this class see it.
	 */
	private Date creationDate;
	private Date updateDate;

	/**
	 * id stays 0 and both dates null here.
	 */
	public Notebook(String title) {
		this.title = title;
	}

	public Notebook(int id, String title, Date creationDate, Date updateDate) {
		this.id = id;
		this.title = title;
		this.creationDate = creationDate;
		this.updateDate = updateDate;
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

	public Date getUpdateDate() {
		return updateDate;
	}
}
