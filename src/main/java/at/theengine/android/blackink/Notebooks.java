/*
 * Shows the stored notebooks in a list and lets the user open, add, rename or delete them. Each
 * change goes through the same cycle: open a NotebookDataProvider, make one call, close it, then
 * run loadNotebooks to rebuild the static list and the adapter. The list stays in step with the
 * screen because row ids and list indexes match. A tap starts Contents with the row position, a
 * long press opens an options dialog, and the new and edit dialogs share one layout.
 */
package at.theengine.android.blackink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import at.theengine.android.blackink.dataobjects.Notebook;

import java.util.ArrayList;

public class Notebooks extends Activity {
	/**
	 * Static, so getNotebook can read it from other code. Each loadNotebooks call replaces it, so
	 * indexes are only valid against the latest load.
	 */
	private static ArrayList<Notebook> notebooks;
	private Button btnClose;
	private ListView lvNotebooks;
	private NotebookDataProvider nbdp;
	/**
	 * Replaced each time the delete button is pressed. The same listener serves both the yes and
	 * no buttons of the confirmation.
	 */
	private DialogInterface.OnClickListener deleteDialog;
	private Button btnNew;
	private Context ctx;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notebooks);
		// Kept so the anonymous listeners below can use this activity as their Context.
		ctx = this;
		// find views
		btnClose = (Button) findViewById(R.id.btnNotebookClose);
		lvNotebooks = (ListView) findViewById(R.id.lstNotebooks);
		btnNew = (Button) findViewById(R.id.btnNotebooksNew);
		
		// add event handlers
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		
		lvNotebooks.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent contents = new Intent();
				contents.setClass(ctx, Contents.class);
				// For an ArrayAdapter the row id equals the position, so Contents receives the
				// notebook's index in the notebooks list.
				contents.putExtra("notebook", (int)id);
				startActivity(contents);
			}
		});
		
		lvNotebooks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
					long id) {
				// Returning true marks the long press as handled, so no plain item click follows
				// it.
				return showNotebookOptions((int) id);
			}
			
		});
		
		btnNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewNotebookDialog();
			}
		});
		
		// The provider must exist before loadNotebooks runs, and before any listener that opens it
		// fires.
		nbdp = new NotebookDataProvider(ctx);
		
		// fill
		loadNotebooks();
		
	}
	
	/**
	 * Builds an options dialog for the notebook at list index id, with edit and delete buttons.
	 * The handlers capture notebookId and the dialog itself so they can act on it and close it
	 * later.
	 */
	private boolean showNotebookOptions(int id) {
		final Dialog optionsDialog = new Dialog(this);
		final int notebookId = id;
		optionsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
          WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		optionsDialog.setTitle(notebooks.get(id).getTitle());
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = li.inflate(R.layout.notebook_options, null);
		optionsDialog.setContentView(myView);
		optionsDialog.show();
		
		Button btnEdit = (Button) myView.findViewById(R.id.btnEditNotebook);
		Button btnDelete = (Button) myView.findViewById(R.id.btnDeleteNotebook);
		
		// get display size
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
       	
        // set sizes
        btnEdit.setWidth(display.getWidth()/100*80);
		
        // set event handlers
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ask for confirmation before deleting
           	 	deleteDialog = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				            // yes
				        	deleteNotebook(notebookId);
				        	loadNotebooks();
				        	optionsDialog.dismiss();
				            break;
	
				        case DialogInterface.BUTTON_NEGATIVE:
				            // no
				        	optionsDialog.dismiss();
				            break;
				        }
					}

				};
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.really_delete_notebook).setPositiveButton(R.string.yes, deleteDialog)
					.setNegativeButton(R.string.no, deleteDialog).show();
			}
		});

		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The edit dialog is opened before the options dialog is dismissed. Both are built
				// from this activity, so the dismiss does not close the new one.
				showEditNotebookDialog(notebookId);
				optionsDialog.dismiss();
			}
		});
   	
		return true;
	}

	/**
	 * Collects a title for a new notebook. Save inserts it and reloads the list. Cancel only
	 * closes the dialog.
	 */
	private void showNewNotebookDialog() {
		final Dialog newDialog = new Dialog(this);
		newDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
          WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		newDialog.setTitle(R.string.add_notebook);
		
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = li.inflate(R.layout.add_notebook_dialog, null);
		newDialog.setContentView(myView);
		newDialog.show();
		
		Button addButton = (Button) myView.findViewById(R.id.btnAddNotebookSave);
		Button cancelButton = (Button) myView.findViewById(R.id.btnAddNotebookCancel);
		final EditText etNotebookTitle = (EditText) myView.findViewById(R.id.etNewNotbookTitle);
		
		// get display size
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      		
        // set sizes
        etNotebookTitle.setWidth(display.getWidth()/100*80);
       	
        // set empty text for new notebooks
        etNotebookTitle.setText("");
        
        // set event handlers
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotebookDataProvider db = nbdp.open();
				// The title is saved exactly as typed, with no check for an empty string.
				db.insertNotebook(new Notebook(etNotebookTitle.getText().toString()));
				db.close();
				// Reloading rebuilds the list from storage, so the new row shows with whatever
				// order and dates the provider returns.
				loadNotebooks();
				newDialog.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newDialog.dismiss();
			}
		});
	}
	
	/**
	 * Reuses the add layout, prefilled with the current title. The Notebook here is the object
	 * held in the static list, so saving changes it in place before the database update.
	 */
	private void showEditNotebookDialog(int id) {
		final Dialog newDialog = new Dialog(this);
		final Notebook notebook = notebooks.get(id);
		newDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
          WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		newDialog.setTitle(R.string.edit_notebook);
		
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = li.inflate(R.layout.add_notebook_dialog, null);
		newDialog.setContentView(myView);
		newDialog.show();
		
		Button addButton = (Button) myView.findViewById(R.id.btnAddNotebookSave);
		Button cancelButton = (Button) myView.findViewById(R.id.btnAddNotebookCancel);
		final EditText etNotebookTitle = (EditText) myView.findViewById(R.id.etNewNotbookTitle);
		// inject current values
		etNotebookTitle.setText(notebook.getTitle());
		
		// get display size
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      		
        // set sizes
        etNotebookTitle.setWidth(display.getWidth()/100*80);
        
        // set event handlers
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cached object is changed first, so updateNotebook receives the new title
				// along with the notebook's other stored fields.
				notebook.setTitle(etNotebookTitle.getText().toString());
				NotebookDataProvider db = nbdp.open();
				db.updateNotebook(notebook);
				db.close();
				loadNotebooks();
				newDialog.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newDialog.dismiss();
			}
		});
	}

	/**
	 * Replaces the static list and sets a fresh adapter on every call. The provider is closed
	 * after the adapter is set.
	 */
	private void loadNotebooks(){
		NotebookDataProvider db = nbdp.open();
		notebooks = db.getAllNotebooks();
		lvNotebooks.setAdapter(new ObjectAdapter(this, R.layout.listitem_notebook, notebooks));
		db.close();
	}
	
	private void deleteNotebook(int id){
		NotebookDataProvider db = nbdp.open();
		// The id is a list index, so it must come from the current notebooks list. The full
		// Notebook object is passed to the provider.
		db.deleteNotebook(notebooks.get(id));
		db.close();
		loadNotebooks();
	}
	
	private void exit(){
		finish();
	}
	
	/**
	 * Returns the notebook at the given index from the most recent load. It needs onCreate to have
	 * run first, or the list is null.
	 */
	public static Notebook getNotebook(int id){
		return notebooks.get(id);
	}

	/**
	 * Fills each row with the notebook's title and last update date, reading from the same list it
	 * was given at construction.
	 */
	private class ObjectAdapter extends ArrayAdapter<Notebook> {

		private ArrayList<Notebook> items;

		public ObjectAdapter(Context context, int textViewResourceId, ArrayList<Notebook> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Rows are inflated only when the ListView has no recycled view to reuse. Otherwise
			// the old view's text fields are overwritten.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.listitem_notebook, null);
			}
			Notebook o = items.get(position);
			if (o != null) {
				TextView tvTitle = (TextView) v.findViewById(R.id.litNotebookTitle);
				if (tvTitle != null){
					tvTitle.setText(o.getTitle());
				}
				TextView tvDates = (TextView) v.findViewById(R.id.litNotebookDates);
				if (tvDates != null){
					// The label and the date are split across two lines by the newline, and the
					// date is formatted with the default locale.
					tvDates.setText("last update\n"+ o.getUpdateDate().toLocaleString());
				}
			}
			return v;
		}
	}
}
