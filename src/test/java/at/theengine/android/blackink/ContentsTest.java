/*
 * Drives the contents screen of one notebook: its page list, opening a page by tap, its close
 * button and the menu that adds text, list and image pages. Titles are written straight to storage
 * and the screen is then told it has focus again, so the rows checked afterwards show that the
 * list was read again from storage.
 */
package at.theengine.android.blackink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContentsTest extends AppTest {
	@Test
	public void pagesAreListedByNumberWithTitlesAndATapOpensOne() {
		addNotebooks("Recipes");
		Contents contents = open(0);
		addPages(contents, 0, 0);
		NotebookDataProvider db = db();
		String[] titles = { "Soup", "Cake" };
		for (int i = 0; i < 2; i++) {
			at.theengine.android.blackink.dataobjects.Page p = pages(1).get(i);
			p.setTitle(titles[i]);
			db.updatePage(p);
		}
		db.close();
		contents.onWindowFocusChanged(true); // back from a page

		ListView list = (ListView) contents.findViewById(R.id.lstPages);
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(String.valueOf(i + 1), text(row, R.id.litPageNr));
			assertEquals(titles[i], text(row, R.id.litPageTitle));
		}
		list.performItemClick(null, 1, 1);
		// The intent the tap started names the second row's page, so the Page built from it must
		// show that page's title.
		Page page = Robolectric.buildActivity(Page.class, shadowOf(contents).getNextStartedActivity()).setup().get();
		assertEquals("Cake", text(page.getWindow().getDecorView(), R.id.txtPageTitle));

		contents.findViewById(R.id.btnContentClose).performClick();
		assertTrue(contents.isFinishing());
	}

	@Test
	public void menuAddsTextListAndImagePagesAtTheEndAndOpensThem() {
		addNotebooks("Recipes");
		Contents contents = open(0);
		// The view each page type is checked for: text field, item list or drawing frame.
		int[] shown = { R.id.txtPageContent, R.id.lstItems, R.id.llMain };
		for (int type = 0; type < 3; type++) {
			shadowOf(contents).clickMenuItem(NEW_PAGE[type]);
			Page page = Robolectric.buildActivity(Page.class, shadowOf(contents).getNextStartedActivity()).setup().get();
			assertNotNull(page.findViewById(shown[type]));
			// Each new page goes to the end, so here its number is type + 1: 1, 2, then 3.
			assertEquals(String.valueOf(type + 1), text(page.getWindow().getDecorView(), R.id.lblPage));
		}
		assertChained(0, 1, 2);
		// A count of 3 shows the screen's list took in all three menu additions.
		assertEquals(3, ((ListView) contents.findViewById(R.id.lstPages)).getAdapter().getCount());
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
