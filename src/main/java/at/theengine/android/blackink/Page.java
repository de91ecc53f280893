/*
 * An Android activity that shows and edits one notebook page at a time, as plain text, a checkable
 * list or a freehand drawing, chosen by the page's type code 0, 1 or 2. onCreate loads the page
 * whose id comes in the "page" intent extra, and loadPage builds the layout for its type and
 * copies its id, links, notebook and number into fields. savePage turns the screen back into the
 * page's content string and stores it. Pages form a doubly linked chain through next and prev ids,
 * with -1 marking an end, and addPage and deletePage relink the neighbours and renumber the
 * notebook. Navigation, list edits and menu actions save before they reload, so the stored content
 * keeps up with the screen.
 */
package at.theengine.android.blackink;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class Page extends Activity {

	private EditText etTitle;
	private EditText etContent;
	private Button btnPrev;
	private Button btnNext;
	private Button btnClose;
	private Button btnNewListItem;
	private TextView lblPage;
	private NotebookDataProvider nbdp;
	private Context ctx;
	/**
	 * Entries of a list page: loadPage rebuilds this list from the content string each time, and
	 * savePage serializes it back.
	 */
	private ArrayList<ListItem> listItems;
	
	private at.theengine.android.blackink.dataobjects.Page page;

	/**
	 * Copied from the current page by loadPage and read later by the click handlers; -1 for
	 * next_id or prev_id means there is no neighbour on that side.
	 */
	private int id = -1;
	private int next_id = -1;
	private int prev_id = -1;
	private int notebook_id = -1;
	private int number = 0;
	ListView listView;
	DrawView drawView;
	/**
	 * Drawing of an image page: strokes separated by '#', points "x:y" separated by ';'. DrawView
	 * appends to it as the user draws, and savePage stores it as the content.
	 */
	private StringBuilder strPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;
		nbdp = new NotebookDataProvider(ctx);

		NotebookDataProvider db = nbdp.open();
		// The page id must arrive as an Integer extra, and page must be set before loadPage, which
		// switches on its type.
		page = db.getPage((Integer) this.getIntent().getExtras().get("page"));
		db.close();

		loadPage();
	}

	/**
	 * Removes the current page and closes the gap in the chain. With a previous page, it links
	 * previous and next to each other, shifts later numbers down and shows the previous page. On
	 * the first page, it points the next page's prev at -1, renumbers every page from 1 and
	 * leaves.
	 */
	private void deletePage() {
		if (prev_id != -1) { // Linking the prev. page of the deleted page to its next one
			NotebookDataProvider db = nbdp.open();
			at.theengine.android.blackink.dataobjects.Page prevPage = db.getPage(prev_id);
			prevPage.setNext(next_id);
			db.updatePage(prevPage);

			if (next_id != -1) { // Also setting the prev. page of the next one
									// when the end of the notebook isn't reached
				at.theengine.android.blackink.dataobjects.Page nextPage = db.getPage(next_id);
				nextPage.setPrev(prev_id);
				db.updatePage(nextPage);
			}

			db.deletePage(page);
			// Reorganize page Numbers:
			ArrayList<at.theengine.android.blackink.dataobjects.Page> pages = db.getAllPagesOfNotebook(notebook_id);
			// Starting at index number-1 treats the list as ordered by number: after deleting page
			// 3 of 5, indices 2 and 3 hold pages 4 and 5, which become 3 and 4.
			for (int i = page.getNumber() - 1; i < pages.size(); i++) {
				at.theengine.android.blackink.dataobjects.Page otherP = pages.get(i);
				otherP.setNumber(otherP.getNumber() - 1);
				db.updatePage(otherP);
			}

			// The current page does not exist anymore, continue with the previous one
			page = prevPage;

			// The database is closed before loadPage, which shows prevPage with its next link
			// already set to the deleted page's successor.
			db.close();
			loadPage();
		} else { // Deleting First Page of Notebook
			NotebookDataProvider db = nbdp.open();
			db.deletePage(page);

			if (next_id != -1) { // Also setting the prev. page of the next one
									// when the end of the notebook isn't reached
				at.theengine.android.blackink.dataobjects.Page nextPage = db.getPage(next_id);
				// prev_id is -1 in this branch, so the next page becomes the notebook's first
				// page.
				nextPage.setPrev(prev_id);
				db.updatePage(nextPage);
			}
			// Reorganize page Numbers:
			ArrayList<at.theengine.android.blackink.dataobjects.Page> pages = db.getAllPagesOfNotebook(notebook_id);
			// Numbers are reassigned by position rather than decremented, so the remaining pages
			// end up as 1..n.
			for (int i = 0; i < pages.size(); i++) {
				at.theengine.android.blackink.dataobjects.Page otherP = pages.get(i);
				otherP.setNumber(i + 1);
				db.updatePage(otherP);
			}
			db.close();

			// Leave the activity
			exit();
		}
	}

	/**
	 * Inserts a page of the given type directly after the current one. The new page takes
	 * number+1, the current next as its next and the current id as its prev, and its title is the
	 * current date and time in the locale's format.
	 */
	private void addPage(int type) {
		NotebookDataProvider db = nbdp.open();
		// Inserting new Page to DB
		Date now = new Date();
		at.theengine.android.blackink.dataobjects.Page p = new at.theengine.android.blackink.dataobjects.Page(now.toLocaleString(), notebook_id,
		                                                                                 next_id, this.id, number + 1, type);

		// Reorganize page Numbers:
		ArrayList<at.theengine.android.blackink.dataobjects.Page> pages = db.getAllPagesOfNotebook(notebook_id);
		// Pages from index number onward are shifted up to free number+1. For example, with the
		// current page 2 of 4, indices 2 and 3 (pages 3 and 4) become 4 and 5, and the new page
		// takes 3.
		for (int i = number; i < pages.size(); i++) {
			at.theengine.android.blackink.dataobjects.Page otherP = pages.get(i);
			otherP.setNumber(otherP.getNumber() + 1);
			db.updatePage(otherP);
		}

		// The row id returned by the insert is what the current page and the old next page get
		// linked to.
		long id = db.insertPage(p);
		// the added page becomes the next one of the current page
		page.setNext((int) id);
		db.updatePage(page);
		if (next_id != -1) { // and the previous one of the old next page
			at.theengine.android.blackink.dataobjects.Page nextPage = db.getPage(next_id);
			nextPage.setPrev((int) id);
			db.updatePage(nextPage);
		}

		// The new page is reloaded from the database so loadPage shows it with its stored id.
		page = db.getPage((int) id); // Loading new page for redisplay

		db.close();

		loadPage();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Losing focus, such as when a menu or dialog opens, stores the current edits.
		if (hasFocus == false) savePage();
	}

	@Override
	public void onBackPressed() {
		// Back steps to the previous page after saving, and leaves the activity only from the
		// first page.
		savePage();

		if (prev_id != -1) {
			NotebookDataProvider db = nbdp.open();
			page = db.getPage(prev_id);
			db.close();

			loadPage();
		} else
			exit();
	}

	private void exit() {
		if (page != null) savePage(); // Save page, if one is loaded
		finish();
	}

	/**
	 * The Add button appends a new unchecked item to listItems, and the page is then saved and
	 * reloaded so the list redraws from the stored content.
	 */
	private void showNewListItemDialog() {
		final Dialog newDialog = new Dialog(this);
		newDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		newDialog.setTitle(R.string.add_listitem);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.add_listitem_dialog, null);
		newDialog.setContentView(layout);
		newDialog.show();

		Button addButton = (Button) layout.findViewById(R.id.btnAddListitemSave);
		Button cancelButton = (Button) layout.findViewById(R.id.btnAddListitemCancel);
		final EditText etTitle = (EditText) layout.findViewById(R.id.etNewListItemTitle);

		// Adjusting width for screen resolution
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// The division runs first in integers, so the field gets about 80% of the screen width:
		// 480 px gives 4*80 = 320, and 1080 gives 10*80 = 800.
		etTitle.setWidth((display.getWidth() / 100) * 80);

		etTitle.setText("");

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // Adding the ListItem
				listItems.add(new ListItem(false, etTitle.getText().toString()));

				// Saving must come first, because loadPage rebuilds listItems from the page
				// content and would drop an item that was not stored.
				savePage();
				loadPage();

				newDialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // Nothing happens!
				newDialog.dismiss();
			}
		});
	}

	/**
	 * Rebuilds the whole content view for the current page's type, rewires the shared buttons and
	 * refreshes the id and link fields. It must run after every change to page.
	 */
	private void loadPage() {
		// Layout of Page
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		switch (page.getType()) {
		case 0: // Simple Textpage
			this.setContentView(R.layout.page);
			etContent = (EditText) this.findViewById(R.id.txtPageContent);
			etContent.setVisibility(View.VISIBLE);
			etContent.setText(page.getContent());
			break;
		case 1: // ListNotebook
			this.setContentView(R.layout.listpage);
			listView = (ListView) this.findViewById(R.id.lstItems);
			listItems = new ArrayList<ListItem>();
			btnNewListItem = (Button)findViewById(R.id.btnNewListItem);
			btnNewListItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNewListItemDialog();
				}
			});

			// Filling List Object
			String[] items = page.getContent().split("#(?=[01]:)");
			// Content "1:Milk#0:Bread" splits only before "0:" or "1:", giving "1:Milk" and
			// "0:Bread", and substring(2) drops the flag and colon. Empty content splits to [""],
			// and substring(2) on it throws, so the catch leaves the list empty with no adapter
			// set.
			try {
				for (int i = 0; i < items.length; i++) {
					boolean checked = false;
					if (items[i].startsWith("1")) checked = true;

					listItems.add(new ListItem(checked, items[i].substring(2)));
				}

				listView.setAdapter(new ObjectAdapter(Page.this, R.layout.listitem_list, listItems));
			} catch (Exception ex) {
			}
			break;

		case 2: // ImageNotebook
			this.setContentView(R.layout.imagepage);

			// The drawing view is created in code and added to llMain of the image layout.
			drawView = new DrawView(this);
			// strPath is reset before setPath, because setPath appends the loaded content to it.
			strPath = new StringBuilder();

			drawView.setLayoutParams(lp);

			LinearLayout llMain = (LinearLayout) findViewById(R.id.llMain);
			llMain.addView(drawView);

			drawView.setPath(page.getContent());
			drawView.requestFocus();
			break;
		}

		// These lookups run on whichever layout was just set, so each of the three layouts has to
		// provide these ids.
		btnClose = (Button) this.findViewById(R.id.btnPageClose);
		btnNext = (Button) this.findViewById(R.id.btnPageNext);
		btnPrev = (Button) this.findViewById(R.id.btnPagePrev);

		etTitle = (EditText) this.findViewById(R.id.txtPageTitle);
		lblPage = (TextView) this.findViewById(R.id.lblPage);

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		// The Next button is hidden when next_id is -1, so this lookup only runs when a next page
		// exists.
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePage();
				NotebookDataProvider db = nbdp.open();
				page = db.getPage(next_id);
				db.close();
				loadPage();
			}
		});
		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePage();
				// Prev saves and then behaves like Back: it moves to the previous page or leaves
				// on the first one.
				if (prev_id != -1) {
					NotebookDataProvider db = nbdp.open();
					page = db.getPage(prev_id);
					db.close();
					loadPage();
				} else
					exit();
			}
		});

		this.etTitle.setText(page.getTitle());
		// The listeners read these fields when clicked, so they see the values set here for the
		// page now shown.
		id = page.getId();
		next_id = page.getNext();
		prev_id = page.getPrev();
		notebook_id = page.getNotebook();
		number = page.getNumber();

		lblPage.setText(String.valueOf(number));

		if (next_id == -1) btnNext.setVisibility(View.INVISIBLE);
		else btnNext.setVisibility(View.VISIBLE);
	}

	/**
	 * Writes the visible title and the type's content into page, then updates the database. The
	 * views for the page's type must exist, which means loadPage has run for this page.
	 */
	private void savePage() {
		NotebookDataProvider db = nbdp.open();

		page.setTitle(etTitle.getText().toString());

		switch (page.getType()) {
		case 0: // Simple Textpage
			page.setContent(etContent.getText().toString());
			break;

		case 1: // ListNotebook
			StringBuilder strItems = new StringBuilder();
			// Serializes items as "flag:caption" joined by '#', the format loadPage parses; it splits
			// only at a '#' followed by a flag, so a '#' in a caption stays in it.
			for (int i = 0; i < listItems.size(); i++) {
				if (strItems.length() != 0) strItems.append('#');

				int checked = 0;
				if (listItems.get(i).checked) checked = 1;

				strItems.append(checked);
				strItems.append(":");
				strItems.append(listItems.get(i).caption);
			}

			page.setContent(strItems.toString());
			break;

		case 2: // ImageNotebook
			// strPath holds the loaded drawing plus any strokes added since.
			page.setContent(strPath.toString());
			break;
		}

		db.updatePage(page);
		db.close();
	}

	/**
	 * Empties the title and the type's content, then saves and reloads so the stored page is blank
	 * too.
	 */
	private void clearPage() {
		etTitle.setText(""); // savePage reads the title from here

		switch (page.getType()) {
		case 0: // Simple Text-Page
			etContent.setText("");
			break;
		case 1: // ListNotebook
			listItems.clear();
			break;
		case 2: // ImageNotebook
			// A fresh strPath is needed because setPath("") appends nothing and the old strokes
			// would otherwise be saved again.
			strPath = new StringBuilder();
			drawView.setPath("");
			break;
		}

		savePage();
		loadPage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // On options menu created
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.page_menu, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // On options menu item clicked
		// The type codes passed to addPage match the cases in loadPage: 0 text, 1 list, 2 image.
		switch (item.getItemId()) {
		case R.id.btn_new_text:
			addPage(0);
			return true;
		case R.id.btn_new_list:
			addPage(1);
			return true;
		case R.id.btn_new_image:
			addPage(2);
			return true;
		case R.id.btn_share_page:
			share();
			return true;
		case R.id.btn_clear_page:
			clearPage();
			return true;
		case R.id.btn_delete_page:
			deletePage();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves and reloads first so that page content and listItems reflect the screen, then sends an
	 * ACTION_SEND intent whose payload depends on the type.
	 */
	private void share() {
		savePage();
		loadPage();

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

		if (page.getType() == 0) {
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, page.getTitle());
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, page.getContent());
		}

		if (page.getType() == 2) {
			shareIntent.setType("image/jpeg");
			// The drawing is shared as the JPEG file that drawBitmap writes.
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(drawView.drawBitmap()));
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, page.getTitle());
		}

		if (page.getType() == 1) { // ListNotebook
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, page.getTitle());

			// Each item goes on its own line with "x " if checked or "o " if not, so [checked
			// Milk, Bread] gives "\nx Milk\no Bread".
			String items = "";
			try {
				for (int i = 0; i < listItems.size(); i++) {
					String item = "o ";
					if (listItems.get(i).checked) item = "x ";
					item += listItems.get(i).caption;

					items += "\n" + item;
				}
			} catch (Exception ex) {
			}

			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, items);
		}

		startActivity(Intent.createChooser(shareIntent, "Share"));
	}

	/**
	 * Caption and checked state of one list entry.
	 */
	private class ListItem {
		public String caption;
		public boolean checked;

		public ListItem(boolean checked, String caption) {
			this.checked = checked;
			this.caption = caption;
		}
	}

	/**
	 * Shows each ListItem as a checkbox. items is the same list object as listItems, passed in
	 * from loadPage, so positions in both match.
	 */
	private class ObjectAdapter extends ArrayAdapter<ListItem> {
		private ArrayList<ListItem> items;

		public ObjectAdapter(Context context, int textViewResourceId, ArrayList<ListItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused, and only a missing one is inflated.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.listitem_list, null);
			}

			final int pos = position;

			ListItem o = items.get(position);
			if (o != null) {
				CheckBox cb = (CheckBox) v.findViewById(R.id.litCheckBox);
				if (cb != null) {
					cb.setText(o.caption);
					cb.setChecked(o.checked);

					cb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) { // Changing State of Listitem
							// A click toggles the item, and save-then-reload rebuilds the adapter
							// from the stored string.
							listItems.get(pos).checked = !listItems.get(pos).checked;

							savePage();
							loadPage();
						}
					});
					cb.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) { // Deleting ListItem
							// A long click removes the item and consumes the event, so no plain
							// click toggle follows.
							listItems.remove(pos);

							savePage();
							loadPage();

							return true;
						}
					});
				}
			}

			return v;
		}
	}

	/**
	 * Keeps one Path per stroke for drawing on screen and, through onTouch, appends the same
	 * points to the activity's strPath.
	 */
	public class DrawView extends View implements View.OnTouchListener {
		Paint paint = new Paint();
		private Path path;

		private ArrayList<Path> _graphics = new ArrayList<Path>();

		public DrawView(Context context) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);

			this.setOnTouchListener(this);

			paint.setColor(Color.BLACK);
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(3);
			paint.setAntiAlias(true);
		}

		@Override
		public void onDraw(Canvas canvas) {
			for (Path path : _graphics)
				canvas.drawPath(path, paint);
		}

		/**
		 * Draws the strokes onto a white bitmap the size of the screen and writes it as a
		 * quality-100 JPEG named share.jpg in the external storage root. On a write error it shows
		 * the toast and logs, but still returns the file.
		 */
		public File drawBitmap() {
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			int w = display.getWidth();
			int h = display.getHeight();

			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			Canvas cv = new Canvas(bmp);
			cv.drawColor(Color.WHITE);

			for (Path path : _graphics)
				cv.drawPath(path, paint);

			File path = Environment.getExternalStorageDirectory();

			File newfile = new File(path, "share.jpg");

			Toast toast = Toast.makeText(ctx, "Could not export image! Check Temp Directory!", Toast.LENGTH_LONG);

			try {
				OutputStream fos = new FileOutputStream(newfile);

				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (FileNotFoundException fnfex) {
				toast.show();
				Log.e("BlackInk", "Failed to export Image! : " + fnfex.getMessage());
			} catch (IOException ioex) {
				toast.show();
				Log.e("BlackInk", "Failed to export Image! : " + ioex.getMessage());
			}
			return newfile;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// A touch down starts a new stroke, and the lineTo to the same point makes a simple
			// tap leave a dot. A tap at (10,20), a move to (15,25) and a lift at (18,30) add
			// "10.0:20.0;15.0:25.0;18.0:30.0", after a '#' if strPath already holds a stroke.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path = new Path();
				_graphics.add(path);

				path.moveTo(event.getX(), event.getY());
				path.lineTo(event.getX(), event.getY());

				if (strPath.length() != 0) strPath.append("#");
				strPath.append(event.getX());
				strPath.append(":");
				strPath.append(event.getY());
				strPath.append(";");
			} else {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					path.lineTo(event.getX(), event.getY());
					strPath.append(event.getX());
					strPath.append(":");
					strPath.append(event.getY());
					strPath.append(";");
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					path.lineTo(event.getX(), event.getY());
					strPath.append(event.getX());
					strPath.append(":");
					strPath.append(event.getY());
				}
			}

			invalidate();
			return true;
		}

		/**
		 * Parses the strPath format back: '#' splits strokes, ';' splits points and ':' splits
		 * coordinates, with a moveTo to the first point. Points that fail to parse are skipped by
		 * the catch.
		 */
		public void setPath(String loadedPath) {
			_graphics = new ArrayList<Path>();
			String[] paths = loadedPath.split("#");
			for (int i = 0; i < paths.length; i++) {
				String[] points = paths[i].split(";");
				path = new Path();
				for (int j = 0; j < points.length; j++) {
					String[] point = points[j].split(":");
					try {
						if (j == 0) path.moveTo(Float.parseFloat(point[0]), Float.parseFloat(point[1]));

						path.lineTo(Float.parseFloat(point[0]), Float.parseFloat(point[1]));
					} catch (Exception ex) {
					}
				}

				_graphics.add(path);
			}

			// The loaded text is appended so that new strokes extend it, which is why callers give
			// strPath a fresh builder first.
			strPath.append(loadedPath);
			invalidate();
		}
	}
}
