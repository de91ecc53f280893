/*
 * Covers the notebooks screen: listing, adding through a dialog, and renaming and deleting through
 * a long-press options dialog. The helpers take each dialog as the latest one Robolectric has
 * shown, so each must run right after the click that opens its dialog. Every check reads storage
 * again through notebooks() or pages(), so it tests what was saved and not only what is on screen.
 */
package at.theengine.android.blackink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class NotebooksTest extends AppTest {
	@Test
	public void listShowsTitlesAndLastUpdateAndCloses() {
		addNotebooks("Recipes", "Travel");
		Notebooks screen = screen();
		ListView list = list(screen);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Travel", ((TextView) row.findViewById(R.id.litNotebookTitle)).getText().toString());
		// The dates row joins a fixed label, a line break and the stored update date in the
		// default locale's form; the expected text is built from the stored date, so it does not
		// depend on the clock.
		assertEquals("last update\n" + notebooks().get(1).getUpdateDate().toLocaleString(),
				((TextView) row.findViewById(R.id.litNotebookDates)).getText().toString());

		screen.findViewById(R.id.btnNotebookClose).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void newNotebookIsStoredOnSaveOnly() {
		Notebooks screen = screen();
		newNotebook(screen, "Recipes", R.id.btnAddNotebookSave);
		// Cancel is tried between two saves to show that it stores nothing and that the next save
		// still works, leaving 2 rows.
		Dialog cancelled = newNotebook(screen, "Junk", R.id.btnAddNotebookCancel);
		newNotebook(screen, "Travel", R.id.btnAddNotebookSave);

		assertFalse(cancelled.isShowing());
		assertEquals(2, notebooks().size());
		assertEquals("Recipes", notebooks().get(0).getTitle());
		assertEquals("Travel", notebooks().get(1).getTitle());
		assertEquals(2, list(screen).getAdapter().getCount());
	}

	@Test
	public void renameShowsTheOldTitleAndStoresTheNewOne() {
		addNotebooks("Recipes", "Travel");
		Notebooks screen = screen();
		Dialog options = longPress(screen, 1);
		options.findViewById(R.id.btnEditNotebook).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		EditText title = (EditText) edit.findViewById(R.id.etNewNotbookTitle);
		// The edit dialog uses the same title field and save button ids as the new-notebook
		// dialog, filled in with the old title.
		assertEquals("Travel", title.getText().toString());
		title.setText("Holidays");
		edit.findViewById(R.id.btnAddNotebookSave).performClick();

		assertFalse(options.isShowing());
		assertEquals("Recipes", notebooks().get(0).getTitle());
		assertEquals("Holidays", notebooks().get(1).getTitle());
	}

	@Test
	public void deleteTakesTheNotebookWithItsPagesOnYesOnly() {
		addNotebooks("Recipes", "Travel");
		// Notebook 1 gets two pages and notebook 2 one, so deleting the first must remove its
		// pages and leave the other's.
		addPages(open(0), 0, 1);
		addPages(open(1), 2);
		Notebooks screen = screen();
		// Answering No must keep both notebooks.
		delete(screen, 0, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, notebooks().size());
		delete(screen, 0, DialogInterface.BUTTON_POSITIVE);

		assertEquals(1, notebooks().size());
		assertEquals("Travel", notebooks().get(0).getTitle());
		assertEquals(1, list(screen).getAdapter().getCount());
		assertEquals(0, pages(1).size());
		assertEquals(1, pages(2).size());
	}

	private Notebooks screen() {
		return Robolectric.buildActivity(Notebooks.class).setup().get();
	}

	private ListView list(Notebooks screen) {
		return (ListView) screen.findViewById(R.id.lstNotebooks);
	}

	private Dialog newNotebook(Notebooks screen, String title, int button) {
		screen.findViewById(R.id.btnNotebooksNew).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etNewNotbookTitle)).setText(title);
		dialog.findViewById(button).performClick();
		return dialog;
	}

	private Dialog longPress(Notebooks screen, int position) {
		ListView list = list(screen);
		// The long-click listener is called directly, with a null view and the position also
		// passed as id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		return ShadowDialog.getLatestDialog();
	}

	private void delete(Notebooks screen, int position, int answer) {
		Dialog options = longPress(screen, position);
		options.findViewById(R.id.btnDeleteNotebook).performClick();
		// The answer is one of DialogInterface's BUTTON_POSITIVE or BUTTON_NEGATIVE, as the
		// callers pass it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the answer on through the main loop
		// The options dialog must be gone whichever answer was given.
		assertFalse(options.isShowing());
	}
}
