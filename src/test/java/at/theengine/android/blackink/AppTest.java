/*
 * Gives the screen tests shared helpers: db opens storage on the Robolectric application, open and
 * addPages drive the real screens, and the assert helpers read storage back. The helpers assume
 * the first notebook made in a test has id 1, so pages(1) means that notebook's pages.
 */
package at.theengine.android.blackink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import at.theengine.android.blackink.dataobjects.Notebook;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * Taps through the app as a user does: the notebooks screen, a notebook's contents, its pages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The contents menu item that adds a page of each type (0 text, 1 list, 2 image). */
	static final int[] NEW_PAGE = { R.id.btn_new_text, R.id.btn_new_list, R.id.btn_new_image };

	NotebookDataProvider db() {
		return new NotebookDataProvider(RuntimeEnvironment.getApplication()).open();
	}

	void addNotebooks(String... titles) {
		NotebookDataProvider db = db();
		for (String title : titles) db.insertNotebook(new Notebook(title));
		db.close();
	}

	ArrayList<Notebook> notebooks() {
		return db().getAllNotebooks();
	}

	ArrayList<at.theengine.android.blackink.dataobjects.Page> pages(int notebook) {
		return db().getAllPagesOfNotebook(notebook);
	}

	/** Opens the notebook at this position of the notebooks screen. */
	Contents open(int position) {
		Notebooks screen = Robolectric.buildActivity(Notebooks.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lstNotebooks);
		// performItemClick fires the list's item listener with this position as position and id,
		// as a tap on that row would; no row view is needed.
		list.performItemClick(null, position, position);
		// Robolectric records started activities without launching them, so the recorded intent is
		// replayed into a new Contents activity.
		return Robolectric.buildActivity(Contents.class, shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	/** Adds pages of these types through the contents menu. */
	void addPages(Contents contents, int... types) {
		// Each click goes through the activity's own menu handling, so pages are added exactly as
		// a tap on the menu would add them.
		for (int type : types) shadowOf(contents).clickMenuItem(NEW_PAGE[type]);
	}

	/** The pages of the first notebook are of these types, numbered from 1 and chained in that order. */
	void assertChained(int... types) {
		ArrayList<at.theengine.android.blackink.dataobjects.Page> pages = pages(1);
		assertEquals(types.length, pages.size());
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], pages.get(i).getType());
			assertEquals(i + 1, pages.get(i).getNumber());
			// For types (0, 1, 2), page 2 must hold the id of page 1 as prev and the id of page 3
			// as next, while the two ends hold -1.
			assertEquals(i == 0 ? -1 : pages.get(i - 1).getId(), pages.get(i).getPrev());
			assertEquals(i == types.length - 1 ? -1 : pages.get(i + 1).getId(), pages.get(i).getNext());
		}
	}

	/** A new notebook with pages of these types, its first page open. */
	ActivityController<Page> firstPage(int... types) {
		addNotebooks("Notes");
		addPages(open(0), types);
		// The first page is read back from storage for its id, because the Page screen is opened
		// by that id in the "page" extra.
		Intent first = new Intent().putExtra("page", pages(1).get(0).getId());
		return Robolectric.buildActivity(Page.class, first).setup();
	}
}
