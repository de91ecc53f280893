/*
 * Exercises the page screen for each page type: text pages save on every way of leaving them, list
 * pages store items as flag and title pairs, and image pages store strokes as point lists and draw
 * them again. It also walks the pages with next, previous and back, and inserts, clears, shares
 * and deletes them, checking the stored chain with assertChained. Native graphics mode makes
 * drawing fill real pixels that can be read back. Stored content is read through a new provider
 * each time, so each check sees what the screen actually saved.
 */
package at.theengine.android.blackink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTest extends AppTest {
	@Test
	public void textPageIsSavedOnCloseBackNextPrevAndFocusLoss() {
		// Two text pages, so next and prev have somewhere to go and each move must save the page
		// being left.
		ActivityController<Page> controller = firstPage(0, 0);
		Page page = controller.get();
		type(page, "Soup", "Leeks");
		click(page, R.id.btnPageNext);
		type(page, "Cake", "Flour");
		click(page, R.id.btnPagePrev);
		// Coming back shows the first page's own text, not the text typed on the second.
		assertEquals("Leeks", text(page, R.id.txtPageContent));
		assertStored(0, "Soup", "Leeks");
		assertStored(1, "Cake", "Flour");

		type(page, "Soup", "Leeks, salt");
		// windowFocusChanged(false) makes the activity lose focus, which must save as well.
		controller.windowFocusChanged(false);
		assertStored(0, "Soup", "Leeks, salt");
		type(page, "Soups", "Leeks, pepper");
		page.onBackPressed();
		assertStored(0, "Soups", "Leeks, pepper");

		// A new activity from the same intent opens the first page again, to check that the close
		// button saves.
		page = Robolectric.buildActivity(Page.class, controller.getIntent()).setup().get();
		type(page, "Soup", "Onions");
		click(page, R.id.btnPageClose);
		assertTrue(page.isFinishing());
		assertStored(0, "Soup", "Onions");
	}

	@Test
	public void listPageAddsTogglesAndDeletesItems() {
		Page page = firstPage(1).get(); // a new list page has no items yet
		addItem(page, "Milk", R.id.btnAddListitemSave);
		addItem(page, "Bread", R.id.btnAddListitemCancel);
		addItem(page, "Eggs", R.id.btnAddListitemSave);
		// List content joins items with '#', each as its checked flag (0 or 1), ':' and its title;
		// Bread was cancelled, so it is absent.
		assertEquals("0:Milk#0:Eggs", pages(1).get(0).getContent());

		// A tap toggles the item, so Eggs goes from 0 to 1.
		item(page, 1).performClick();
		assertTrue(item(page, 1).isChecked());
		assertEquals("0:Milk#1:Eggs", pages(1).get(0).getContent());
		// A long press deletes Milk, and Eggs moves up to row 0.
		item(page, 0).performLongClick();
		assertEquals("1:Eggs", pages(1).get(0).getContent());
		assertEquals("Eggs", item(page, 0).getText().toString());
		addItem(page, "Room #12", R.id.btnAddListitemSave); // a '#' stays in its item
		assertEquals("Room #12", item(page, 1).getText().toString());
		// Eggs keeps its flag 1, and the new item starts at 0.
		assertEquals("1:Eggs#0:Room #12", pages(1).get(0).getContent());
	}

	@Test
	public void imagePageSavesStrokesAndDrawsThemAgain() {
		ActivityController<Page> controller = firstPage(2);
		stroke(controller.get(), 10, 10, 60, 10);
		stroke(controller.get(), 10, 40, 10, 90);
		click(controller.get(), R.id.btnPageClose);
		// Each stroke is stored as x:y points joined by ';', and strokes are joined by '#'; the
		// three points are the down, middle move and up of each stroke.
		assertEquals("10.0:10.0;35.0:10.0;60.0:10.0#10.0:40.0;10.0:65.0;10.0:90.0", pages(1).get(0).getContent());

		Page page = Robolectric.buildActivity(Page.class, controller.getIntent()).setup().get();
		Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		drawn.eraseColor(Color.WHITE);
		page.drawView.draw(new Canvas(drawn));
		// (35,10) and (10,65) are the middle points of the two strokes, and (35,65) lies on
		// neither, so it stays white.
		assertEquals(Color.BLACK, drawn.getPixel(35, 10));
		assertEquals(Color.BLACK, drawn.getPixel(10, 65));
		assertEquals(Color.WHITE, drawn.getPixel(35, 65));
		// opened again, the strokes are kept once, not twice
		click(page, R.id.btnPageClose);
		assertEquals("10.0:10.0;35.0:10.0;60.0:10.0#10.0:40.0;10.0:65.0;10.0:90.0", pages(1).get(0).getContent());
		// the earlier image screen shows its drawing view too
		assertTrue(Robolectric.buildActivity(ImagePage.class).setup().get().drawView.isAttachedToWindow());
	}

	@Test
	public void nextPrevAndBackWalkThePages() {
		// Pages of types text, list and image, so each step is checked by the number shown and the
		// view its type shows.
		Page page = firstPage(0, 1, 2).get();
		click(page, R.id.btnPageNext);
		assertShows(page, 2, R.id.lstItems);
		click(page, R.id.btnPageNext);
		assertShows(page, 3, R.id.llMain);
		// INVISIBLE hides the next button on the last page but keeps its place in the layout.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.btnPageNext).getVisibility());
		click(page, R.id.btnPagePrev);
		assertShows(page, 2, R.id.lstItems);
		// Back goes to the previous page while there is one, and it finishes the screen only from
		// the first page.
		page.onBackPressed();
		assertShows(page, 1, R.id.txtPageContent);
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void insertedPageComesAfterTheCurrentOneAndIsLinked() {
		Page page = firstPage(0, 0).get();
		// Inserting from page 1 puts the list page between the two text pages and shows it as
		// number 2.
		shadowOf(page).clickMenuItem(R.id.btn_new_list);
		assertShows(page, 2, R.id.lstItems);
		click(page, R.id.btnPageNext);
		assertShows(page, 3, R.id.txtPageContent);
		click(page, R.id.btnPagePrev);
		assertShows(page, 2, R.id.lstItems);
		// The old second page is now number 3 and is linked after the new one.
		assertChained(0, 1, 0);
	}

	@Test
	public void shareSendsTextAndListsAsTextAndImagesAsJpeg() throws IOException {
		Page page = firstPage(0, 1, 2).get();
		type(page, "Soup", "Leeks");
		Intent send = share(page);
		assertEquals("text/plain", send.getType());
		assertEquals("Soup", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Leeks", send.getStringExtra(Intent.EXTRA_TEXT));

		click(page, R.id.btnPageNext);
		addItem(page, "Milk", R.id.btnAddListitemSave);
		addItem(page, "Eggs", R.id.btnAddListitemSave);
		item(page, 1).performClick();
		send = share(page);
		assertEquals("text/plain", send.getType());
		// Each list item becomes its own line, marked "o " when unchecked and "x " when checked,
		// with a line break before each.
		assertEquals("\no Milk\nx Eggs", send.getStringExtra(Intent.EXTRA_TEXT));

		click(page, R.id.btnPageNext);
		stroke(page, 10, 10, 60, 10);
		send = share(page);
		assertEquals("image/jpeg", send.getType());
		String file = ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
		// The image goes out as a file named share.jpg, sent by its uri.
		assertTrue(file.endsWith("/share.jpg"));
		byte[] jpeg = Files.readAllBytes(Paths.get(file));
		Bitmap shared = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// JPEG is lossy, so pixels are checked by range: the stroke's middle (35,10) is dark and
		// (35,60), off the stroke, is light.
		assertTrue(Color.red(shared.getPixel(35, 10)) < 64);
		assertTrue(Color.red(shared.getPixel(35, 60)) > 192);
	}

	@Test
	public void clearEmptiesTitleAndContent() {
		Page page = firstPage(0, 1, 2).get();
		type(page, "Soup", "Leeks");
		// Clearing is tried on each of the three types, and each must store an empty title and
		// content.
		shadowOf(page).clickMenuItem(R.id.btn_clear_page);
		click(page, R.id.btnPageNext);
		addItem(page, "Milk", R.id.btnAddListitemSave);
		shadowOf(page).clickMenuItem(R.id.btn_clear_page);
		click(page, R.id.btnPageNext);
		stroke(page, 10, 10, 60, 10);
		shadowOf(page).clickMenuItem(R.id.btn_clear_page);

		for (int i = 0; i < 3; i++) assertStored(i, "", "");
	}

	@Test
	public void deletingAPageRelinksAndRenumbersTheRest() {
		Page page = firstPage(0, 1, 2, 0).get();
		click(page, R.id.btnPageNext);
		// Deleting page 2 (the list) shows page 1 and leaves text, image and text numbered 1 to 3.
		shadowOf(page).clickMenuItem(R.id.btn_delete_page);
		assertShows(page, 1, R.id.txtPageContent);
		assertChained(0, 2, 0);
	}

	@Test
	public void deletingTheFirstPageRenumbersTheRestAndLeaves() {
		Page page = firstPage(0, 1, 2).get();
		// With no page before it, deleting the first page closes the screen instead of showing
		// another.
		shadowOf(page).clickMenuItem(R.id.btn_delete_page);
		assertTrue(page.isFinishing());
		assertChained(1, 2);
	}

	private void click(Page page, int button) {
		page.findViewById(button).performClick();
	}

	private String text(Page page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Types the title and the text of a text page. */
	private void type(Page page, String title, String content) {
		((EditText) page.findViewById(R.id.txtPageTitle)).setText(title);
		((EditText) page.findViewById(R.id.txtPageContent)).setText(content);
	}

	/**
	 * index is the position in the result of pages(1).
	 */
	private void assertStored(int index, String title, String content) {
		at.theengine.android.blackink.dataobjects.Page stored = pages(1).get(index);
		assertEquals(title, stored.getTitle());
		assertEquals(content, stored.getContent());
	}

	private void assertShows(Page page, int number, int view) {
		assertEquals(String.valueOf(number), text(page, R.id.lblPage));
		assertNotNull(page.findViewById(view));
	}

	/** Shares the page, and gives what goes through the chooser. */
	private Intent share(Page page) {
		// Sharing starts a chooser that wraps the send intent, which is unwrapped here for the
		// checks.
		shadowOf(page).clickMenuItem(R.id.btn_share_page);
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private void addItem(Page page, String title, int button) {
		click(page, R.id.btnNewListItem);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etNewListItemTitle)).setText(title);
		dialog.findViewById(button).performClick();
	}

	/** The row of a list page's item, as the list shows it. */
	private CheckBox item(Page page, int index) {
		ListView list = (ListView) page.findViewById(R.id.lstItems);
		// With no view to reuse, getView builds a new row from the adapter's data, so the checkbox
		// shows the item's state at this moment.
		return (CheckBox) list.getAdapter().getView(index, null, list);
	}

	/** Draws a straight stroke through its middle point. */
	private void stroke(Page page, float x0, float y0, float x1, float y1) {
		touch(page, MotionEvent.ACTION_DOWN, x0, y0);
		// The middle move gives each stroke three points, as the stored content shows.
		touch(page, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(page, MotionEvent.ACTION_UP, x1, y1);
	}

	private void touch(Page page, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Events go straight to the drawing view, so x and y are in that view's own coordinates.
		page.drawView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
