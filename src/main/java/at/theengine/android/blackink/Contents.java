/*
 * Lists the pages of one notebook and creates new ones. onCreate wires the close button and list
 * clicks, opens a NotebookDataProvider and takes the notebook id from the "notebook" intent extra;
 * loadPages then fills the list from the database, and it runs again whenever the window regains
 * focus. Picking a list row or creating a page from the options menu starts the Page activity with
 * the page id in the "page" extra. New pages go after the last listed page, and that page's stored
 * link is updated to point at the new row.
 */
package at.theengine.android.blackink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import at.theengine.android.blackink.dataobjects.Notebook;

import java.util.ArrayList;
import java.util.Date;

public class Contents extends Activity {
	
	private Button btnClose;
	private ListView lstPages;
	
	/**
	 * Shared helper; each use wraps its queries in open() and close().
	 */
	private NotebookDataProvider nbdp;
	
	/**
	 * Cache of the rows shown in the list, in ascending page-number order; loadPages replaces it
	 * on every call, and the click handler and addPage read it.
	 */
	private ArrayList<at.theengine.android.blackink.dataobjects.Page> pages;
	private Notebook notebook;
	
	private Context ctx;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);
        
        ctx = this;
        
        btnClose = (Button) this.findViewById(R.id.btnContentClose);
        lstPages = (ListView) this.findViewById(R.id.lstPages);
        
        btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

        lstPages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent page = new Intent();
        		page.setClass(ctx, Page.class);
        		// ArrayAdapter reports an item's position as its id, so id indexes the cached list
        		// in display order.
        		page.putExtra("page", pages.get((int) id).getId());
        		Contents.this.startActivity(page);
				
			}
		});
        
        nbdp = new NotebookDataProvider(ctx);
        
        // The starting intent must carry an Integer "notebook" extra, and the notebook must be set
        // here before loadPages reads its id.
        notebook = Notebooks.getNotebook((Integer) this.getIntent().getExtras().get("notebook"));
        
    	this.loadPages();
        
       }
    
    /**
     * Type is the menu's page kind, 0, 1 or 2, as passed from onOptionsItemSelected. The new
     * page's title is the current time and its number is size+1. For example, with three listed
     * pages it gets number 4 and the id of the third page, while a first page gets -1 there and
     * number 1.
     */
    private void addPage(int type){
    	NotebookDataProvider db = nbdp.open();
    	
    	Date now = new Date();
    	at.theengine.android.blackink.dataobjects.Page p;
    	
    	if(pages.size() == 0){
    		p = new at.theengine.android.blackink.dataobjects.Page(now.toLocaleString(), notebook.getId(), -1, -1, 1, type);
    	} else {
    		int prev = pages.get(pages.size()-1).getId();
    		p = new at.theengine.android.blackink.dataobjects.Page(now.toLocaleString(), notebook.getId(), -1, prev, pages.size()+1, type);
    	}
    	long id = db.insertPage(p);
    	
    	// Links the old last page forward to the new row id; this has to come after the insert
    	// because the id only exists then.
    	if(pages.size() !=0){
	    	at.theengine.android.blackink.dataobjects.Page prevPage = pages.get(pages.size()-1);
	    	prevPage.setNext((int) id);
	    	db.updatePage(prevPage);
    	}
 
    	db.close();
    	// Reload before launching so the cached list includes the new page.
    	this.loadPages();
    	
    	Intent page = new Intent();
		page.setClass(ctx, Page.class);
		page.putExtra("page", (int) id);
		this.startActivity(page);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	
    	// Refresh when focus returns so changes made in the Page activity show up when the user
    	// comes back.
    	if (hasFocus) {
    		this.loadPages();
    	}
    }
    
    private void loadPages(){
    	NotebookDataProvider db = nbdp.open();
    	pages = db.getAllPagesOfNotebook(notebook.getId());
    	
    	ObjectAdapter pageAdapter = new ObjectAdapter(this, R.layout.listitem_page, pages);
    	lstPages.setAdapter(pageAdapter);
    	
    	db.close();
    }
    
    private void exit(){
    	this.finish();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contents_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnvalue = false;
        switch (item.getItemId()) {
            case R.id.btn_new_text:
            	this.addPage(0);
            	returnvalue = true;
            	break;
            case R.id.btn_new_list:
            	this.addPage(1);
            	returnvalue = true;
            	break;
            case R.id.btn_new_image:
            	this.addPage(2);
            	returnvalue = true;
            	break;
            default:
                returnvalue =  super.onOptionsItemSelected(item);
        }
        return returnvalue;
    }
    
    private class ObjectAdapter extends ArrayAdapter<at.theengine.android.blackink.dataobjects.Page> {

		private ArrayList<at.theengine.android.blackink.dataobjects.Page> items;

        public ObjectAdapter(Context context, int textViewResourceId, ArrayList<at.theengine.android.blackink.dataobjects.Page> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row view when the list supplies one and inflates
                // listitem_page only otherwise.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.listitem_page, null);
                }
                at.theengine.android.blackink.dataobjects.Page o = items.get(position);
                if (o != null) {
                        TextView tvNr = (TextView) v.findViewById(R.id.litPageNr);
                        if (tvNr != null) {
                        	tvNr.setText(String.valueOf(o.getNumber()));
                        }
                        TextView tvTitle = (TextView) v.findViewById(R.id.litPageTitle);
                        if (tvTitle != null) {
                        	tvTitle.setText(o.getTitle());
                        }
                }
                return v;
        }
    }
}
