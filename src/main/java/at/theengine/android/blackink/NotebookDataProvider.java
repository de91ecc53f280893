/*
 * Wraps the app's SQLite database of notebooks and pages. A DatabaseHelper creates both tables the
 * first time and recreates them when the version changes. Callers must call open() to get the
 * writable database before any insert, update, delete or query, and close() afterwards, because
 * every operation uses the shared db field. Objects become ContentValues on write and are rebuilt
 * from cursors on read, with dates stored as text in the dateFormat pattern. Pages belong to a
 * notebook by id, carry a number used for ordering, and hold the ids of neighbouring pages in the
 * prev and next columns.
 */
package at.theengine.android.blackink;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import at.theengine.android.blackink.dataobjects.Notebook;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotebookDataProvider {
    /**
     * Notebook Keys
     */
    public static final String NOTEBOOK_ROWID = "_id";
    public static final String NOTEBOOK_TITLE = "title";
    public static final String NOTEBOOK_CREATION_DATE = "creation_date";
    public static final String NOTEBOOK_UPDATE_DATE = "update_date";
    
    /**
     * Internal page keys
     */
    public static final String PAGE_ROWID = "_id";
    public static final String PAGE_NOTEBOOK = "notebookId";
    public static final String PAGE_PREV = "prevId";
    public static final String PAGE_NEXT = "nextId";
    
    /**
     * Page Keys
     */
    public static final String PAGE_TITLE = "title";
    public static final String PAGE_NR = "number";
    public static final String PAGE_CONTENT = "content";
    public static final String PAGE_TYPE = "type";
    public static final String PAGE_CREATION_DATE = "creation_date";
    public static final String PAGE_UPDATE_DATE = "update_date";

    private static final String TAG = "BlackInkDataProvider";

    /**
     * Name of the database file the helper opens in the app's private storage.
     */
    private static final String DATABASE_NAME = "blackink";
    private static final String TABLE_NOTEBOOK = "notebook";
    private static final String TABLE_PAGE = "page";
    /**
     * Raising this value makes onUpgrade drop and recreate both tables, which discards every
     * stored notebook and page.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_CREATE_NOTEBOOK =
            "create table notebook(_id integer primary key autoincrement, "
            + NOTEBOOK_TITLE + " text not null, " 
            + NOTEBOOK_CREATION_DATE + " date not null, "
            + NOTEBOOK_UPDATE_DATE + " date not null "
            + ");";
    
    /**
     * A page row stores its notebook id and its neighbours' ids as plain integers; no foreign keys
     * tie them to other rows.
     */
    private static final String DATABASE_CREATE_PAGE =
        "create table page(_id integer primary key autoincrement, "
        + PAGE_TITLE + " text not null, " 
        + PAGE_CONTENT + " text not null, "
        + PAGE_NOTEBOOK + " integer not null, "
        + PAGE_NEXT + " integer not null, "
        + PAGE_PREV + " integer not null, "
        + PAGE_CREATION_DATE + " date not null, "
        + PAGE_UPDATE_DATE + " date not null, "
        + PAGE_NR + " date not null, "
        + PAGE_TYPE + " integer not null "
        + ");";
    
    /**
     * Kept to build the helper; the constructor does not open the database.
     */
    private final Context context; 
    
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    /**
     * Pattern used both to write and to parse the date columns; text stored in any other pattern
     * will not parse on read.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public NotebookDataProvider(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
        
    /**
     * SQLiteOpenHelper calls onCreate when the database file does not exist yet, and onUpgrade
     * when the stored version is lower than DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            db.execSQL(DATABASE_CREATE_NOTEBOOK);
            db.execSQL(DATABASE_CREATE_PAGE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion 
                    + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS notebook");
            db.execSQL("DROP TABLE IF EXISTS page");
            onCreate(db);
        }
    }    
        
    /**
     * Returns this so calls can chain, as in nbdp.open().getPage(id); the instance keeps the
     * handle until close().
     */
    public NotebookDataProvider open() throws SQLException 
    {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() 
    {
        // Closing the helper closes the handle that open() obtained; db is not cleared, so a later
        // query needs another open() first.
        DBHelper.close();
    }
    
    //---insert a notebook into the database---
    public long insertNotebook(Notebook notebook) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(NOTEBOOK_TITLE, notebook.getTitle());
        initialValues.put(NOTEBOOK_CREATION_DATE, this.dateFormat.format(new Date()));
        initialValues.put(NOTEBOOK_UPDATE_DATE, this.dateFormat.format(new Date()));
        Log.i(TAG, "Inserteted new notebook: "+notebook.getTitle());
        // Both dates take the current time; the result is the new row id, or -1 if SQLite rejects
        // the insert.
        return db.insert(TABLE_NOTEBOOK, null, initialValues);
    }

    //---deletes a particular notebook--- will delete all pages in it
    public boolean deleteNotebook(Notebook notebook) 
    {
        Log.i(TAG, "Deleted notebook: "+notebook.getTitle());
        
    	// Pages are deleted first so none are left pointing at a removed notebook; the result only
    	// tells whether the notebook row itself was deleted.
    	if(db.delete(TABLE_PAGE, PAGE_NOTEBOOK + "=" +notebook.getId(), null) > 0){
    	}
    	
    	return db.delete(TABLE_NOTEBOOK, NOTEBOOK_ROWID + "=" + notebook.getId(), null) > 0;
    }

    //---retrieves all the notebooks---
    public ArrayList<Notebook> getAllNotebooks() 
    {
    	ArrayList<Notebook> notebooks = new ArrayList<Notebook>();

        // No ordering is requested, so notebooks come back in whatever order SQLite returns them.
        Cursor c = db.query(
        		TABLE_NOTEBOOK, new String[] {
        				NOTEBOOK_ROWID, 
        				NOTEBOOK_TITLE, 
        				NOTEBOOK_CREATION_DATE, 
        				NOTEBOOK_UPDATE_DATE}, null, null, null, null, null);
                
        
        if (c.moveToFirst()) 
        {
        	boolean EOF = false;
        	Date updateDate = new Date();
        	Date creationDate = new Date();
        	
        	while(!EOF){
        		try {
        			// If parsing fails, the dates keep the previous row's values, or the current
        			// time for the first row; a failure on the update date also skips parsing the
        			// creation date.
        			updateDate = this.dateFormat.parse(c.getString(3)); 
        			creationDate = this.dateFormat.parse(c.getString(2)); 
                } catch (ParseException e) {
                	Log.w(TAG, "Date parsing failed! getAllNotebooks()");
                }
        		
        		Notebook n = new Notebook(c.getInt(0), 
                                        c.getString(1),
                                        creationDate, 
                                        updateDate); 
        		
        	    notebooks.add(n);
        	    // The loop ends once moveToNext moves past the last row; an empty result skips the
        	    // loop because moveToFirst returns false.
        	    c.moveToNext();
        	    if(c.isAfterLast()) EOF = true;
        	}        
        }
        c.close();
        Log.i(TAG, "Retrieved " + String.valueOf(notebooks.size())+" notebooks");
        return notebooks;
    }
    
    //---updates a notebook---
    public boolean updateNotebook(Notebook notebook) 
    {
        ContentValues args = new ContentValues();
        args.put(NOTEBOOK_TITLE, notebook.getTitle());
        // Only the title and update date change; the creation date stays as inserted.
        args.put(NOTEBOOK_UPDATE_DATE, this.dateFormat.format(new Date()));
        
        Log.i(TAG, "Updated notebook: "+notebook.getTitle());

        // The id is concatenated into the where clause; true means at least one row matched.
        return db.update(TABLE_NOTEBOOK, args, NOTEBOOK_ROWID + "=" + notebook.getId(), null) > 0;
    }
    
    //---insert a page into the database---
    public long insertPage(at.theengine.android.blackink.dataobjects.Page page) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(PAGE_TITLE, page.getTitle());
        initialValues.put(PAGE_CONTENT, page.getContent());
        initialValues.put(PAGE_NR, page.getNumber());
        initialValues.put(PAGE_NOTEBOOK, page.getNotebook());
        initialValues.put(PAGE_NEXT, page.getNext());
        initialValues.put(PAGE_PREV, page.getPrev());       
        initialValues.put(PAGE_CREATION_DATE, this.dateFormat.format(new Date()));
        initialValues.put(PAGE_UPDATE_DATE, this.dateFormat.format(new Date()));
        initialValues.put(PAGE_TYPE, page.getType());
        Log.i(TAG, "Inserteted new page: "+page.getTitle());
        // The caller's prev, next, number and type are stored as given; this method does not link
        // neighbouring pages, which Contents.addPage does with a following updatePage.
        return db.insert(TABLE_PAGE, null, initialValues);
    }

    //---deletes a particular page---
    public boolean deletePage(at.theengine.android.blackink.dataobjects.Page page) 
    {
        Log.i(TAG, "Deleted page: "+page.getTitle());
        // Only the page row is removed; neighbouring pages keep the prev and next ids that point
        // at it.
        return db.delete(TABLE_PAGE, PAGE_ROWID + "=" + page.getId(), null) > 0;
    }
    
    //---updates a page---
    public boolean updatePage(at.theengine.android.blackink.dataobjects.Page page) 
    {
    	ContentValues args = new ContentValues();
        args.put(PAGE_TITLE, page.getTitle());
        args.put(PAGE_CONTENT, page.getContent());
        args.put(PAGE_NR, page.getNumber());
        args.put(PAGE_NOTEBOOK, page.getNotebook());
        args.put(PAGE_NEXT, page.getNext());
        args.put(PAGE_PREV, page.getPrev());
        // Type and creation date are not written, so they stay as inserted.
        args.put(PAGE_UPDATE_DATE, this.dateFormat.format(new Date()));
        Log.i(TAG, "Updated page: "+page.getTitle());
        return db.update(TABLE_PAGE, args, PAGE_ROWID + "=" + page.getId(), null) > 0;
    }    

    //---retrieves all pages of a notebook---
    public ArrayList<at.theengine.android.blackink.dataobjects.Page> getAllPagesOfNotebook(int notebook) 
    {
    	ArrayList<at.theengine.android.blackink.dataobjects.Page> pages = new ArrayList<at.theengine.android.blackink.dataobjects.Page>();

        // Rows come back in ascending number, so the last element is the page with the highest
        // number; the cursor columns below are read by their position in this projection.
        Cursor c = db.query(
        		TABLE_PAGE, new String[] {
        				PAGE_ROWID, 
        				PAGE_TITLE, 
        				PAGE_CONTENT, 
        				PAGE_NOTEBOOK,
        				PAGE_NEXT,
        				PAGE_PREV,
        				PAGE_CREATION_DATE, 
        				PAGE_UPDATE_DATE, 
        				PAGE_NR,
        				PAGE_TYPE}, PAGE_NOTEBOOK + "=" + notebook, null, null, null, PAGE_NR+" ASC");
        
        if (c.moveToFirst()) 
        {
        	boolean EOF = false;
        	Date updateDate = new Date();
        	Date creationDate = new Date();         
        	while(!EOF){
        		try {
        			// Column 7 is update_date and column 6 is creation_date in the projection; a
        			// parse failure keeps the previous row's dates, as in getAllNotebooks.
        			updateDate = this.dateFormat.parse(c.getString(7)); 
        			creationDate = this.dateFormat.parse(c.getString(6)); 
                } catch (ParseException e) {
                	Log.w(TAG, "Date parsing failed! getAllPagesOfNotebook()");
                }
                   
                // Constructor arguments follow the projection order: id, title, content, notebook,
                // next, prev, the two dates, number and type.
                at.theengine.android.blackink.dataobjects.Page p = new at.theengine.android.blackink.dataobjects.Page(c.getInt(0), 
                                c.getString(1), 
                                c.getString(2), 
                                c.getInt(3), 
                                c.getInt(4), 
                                c.getInt(5), 
                                creationDate, 
                                updateDate,
                                c.getInt(8),
                                c.getInt(9)); 
        		
        	    pages.add(p);
        	    c.moveToNext();
        	    if(c.isAfterLast()) EOF = true;
        	}        
        }
        c.close();
        
        Log.i(TAG, "Retrieved " + String.valueOf(pages.size())+" pages");
        return pages;
    }
    
    //---retrieves a particular page---
    public at.theengine.android.blackink.dataobjects.Page getPage(int id) 
    {
    	at.theengine.android.blackink.dataobjects.Page p = null;
        Cursor c = db.query(
        		TABLE_PAGE, new String[] {
        				PAGE_ROWID, 
        				PAGE_TITLE, 
        				PAGE_CONTENT, 
        				PAGE_NOTEBOOK,
        				PAGE_NEXT,
        				PAGE_PREV,
        				PAGE_CREATION_DATE, 
        				PAGE_UPDATE_DATE, 
        				PAGE_NR,
        				PAGE_TYPE}, PAGE_ROWID + "=" + id, null, null, null, null);
        // Returns null when no row has the given id, so callers must check before use.
        if (c.moveToFirst()) 
        {
        	Date updateDate = new Date();
        	Date creationDate = new Date();
        	try {
    			updateDate = this.dateFormat.parse(c.getString(7)); 
    			creationDate = this.dateFormat.parse(c.getString(6)); 
            } catch (ParseException e) {
            	Log.w(TAG, "Date parsing failed! getPage()");
            }
            p = new at.theengine.android.blackink.dataobjects.Page(c.getInt(0), 
                            c.getString(1), 
                            c.getString(2), 
                            c.getInt(3), 
                            c.getInt(4), 
                            c.getInt(5), 
                            creationDate, 
                            updateDate,
                            c.getInt(8),
                            c.getInt(9));    
        }
        // The cursor is closed before returning so the query does not keep it open.
        c.close();
        if (p != null) {
            Log.i(TAG, "Retrieved page " + String.valueOf(p.getId()));
        }
        return p;
    }
    
}
