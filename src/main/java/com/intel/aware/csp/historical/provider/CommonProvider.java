/*
 * Exposes an SQLite database through a content provider whose uri path, after Provider.URI_PREFIX,
 * names the table to read or write. query, insert, delete and update each derive that table name,
 * quote it, and act on the database opened through the DatabaseHelper built in onCreate. The
 * writes then notify observers of the uri. A query whose path is Provider.CREATE_TABLE_FLAG
 * instead runs the selection as a CREATE TABLE statement and returns no cursor.
 */
package com.intel.aware.csp.historical.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class CommonProvider extends ContentProvider {

    private static final String TAG = "CommonProvider";

    /**
     * Set once in onCreate, which the platform calls before the other provider methods.
     */
    private DatabaseHelper mDatabaseHelper;
    
    public CommonProvider() {
		
	}

	/* (non-Javadoc)
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        mDatabaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	Log.d(TAG, "query()");
    	if (uri == null) {
    		Log.d(TAG, "query() uri == null return null");
    		return null;
    	}
    	
    	Cursor cursor = null;
    	String stringURI = uri.toString();
    	// The table name is everything after the prefix, so the uri string must begin with
    	// Provider.URI_PREFIX; for example URI_PREFIX followed by "Schema" gives the table name
    	// "Schema".
    	String tableName = stringURI.substring(Provider.URI_PREFIX.length(), stringURI.length());
    	Log.d(TAG, "query() tableName:" + tableName);
    	if (tableName.equals(Provider.CREATE_TABLE_FLAG)) {
    		Log.d(TAG, "query() tableName == Provider.CREATE_TABLE_FLAG " 
    	    		+ "Provider.CREATE_TABLE_FLAG:" + Provider.CREATE_TABLE_FLAG);
    		// The pattern ignores case, lets the statement span lines and allows leading spaces,
    		// but needs whole words: "  create table t (a TEXT)" passes, while "CREATE TABLES x"
    		// fails because no word boundary follows TABLE.
    		if (selection == null || !selection.matches("(?is)\\s*CREATE\\s+TABLE\\b.*")) {
        		Log.d(TAG, "query() selection is not a create table sql return null");
        		return null;
        	} else {
        		Log.d(TAG, "query() create table sql:" + selection);
        		// Opening the database runs DatabaseHelper.onOpen (and onCreate on first use),
        		// which sets the handle that createTable executes on.
        		mDatabaseHelper.getReadableDatabase();
            	mDatabaseHelper.createTable(selection);
            	// Null is returned here and by the rejected cases above, so only a thrown
            	// SQLException tells a caller that the statement failed.
            	return null; //don't care the return value
        	}
    	} else {
    		Log.d(TAG, "query() tableName != Provider.CREATE_TABLE_FLAG " 
    	    		+ "Provider.CREATE_TABLE_FLAG:" + Provider.CREATE_TABLE_FLAG);
    		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
            // Every column is returned, and projection and sortOrder are not passed to the
            // database; only selection and selectionArgs filter rows.
            cursor = db.query(quote(tableName), null, selection, selectionArgs, null, null, null);
            // Ties the cursor to the request uri, so the notifyChange calls that insert, delete
            // and update make on that uri reach its observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
    	    return cursor;
    	}
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {
        // The same directory type is returned for every uri, including the row uris built by
        // insert.
        return Provider.CONTENT_TYPE;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
    	Log.d(TAG, "insert()");
    	if (uri == null) {
    		Log.d(TAG, "insert() uri == null return null");
    		return null;
    	}
    	
    	Log.d(TAG, "insert() uri:" + uri.toString());
    	
    	ContentValues values;
    	if (initialValues != null) {
            // Copies the caller's values so the database call works on its own instance; a null
            // argument becomes an empty set.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
    	
    	String stringURI = uri.toString();
    	String tableName = stringURI.substring(Provider.URI_PREFIX.length(), stringURI.length());
    	Log.d(TAG, "insert() tableName:" + tableName);
    	 SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
         long rowId = db.insert(quote(tableName), null, values);		
         Log.d(TAG, "insert() row id:" + rowId);
         
         //If the insert succeeded, the row ID exists.
         if (rowId > 0) {
               Uri insertUri = ContentUris.withAppendedId(uri, rowId);
               getContext().getContentResolver().notifyChange(insertUri, null);
               return insertUri;
         }
         
         //If the insert didn't succeed, then the rowID is <= 0. Throws an exception.
         throw new SQLException("Failed to insert row into uri:" + uri);
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
    	Log.d(TAG, "delete()");
    	// A null where or whereArgs is refused with 0, so a caller cannot delete every row by
    	// passing no condition.
    	if (uri == null || where == null || whereArgs == null) {
    		Log.d(TAG, "delete() uri == null || where == null || whereArgs == null return 0");
    		return 0;
    	}
    	
    	int deleteCount = 0;
    	String stringURI = uri.toString();
    	String tableName = stringURI.substring(Provider.URI_PREFIX.length(), stringURI.length());
    	Log.d(TAG, "delete() tableName:" + tableName);
    	SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        deleteCount = db.delete(quote(tableName), where, whereArgs);
        // Observers are notified even when nothing matched and the count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
    	return deleteCount;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
    	Log.d(TAG, "update()");
    	// Same guard as delete: update needs an explicit condition and arguments, and returns 0
    	// without them.
    	if (uri == null || where == null || whereArgs == null) {
    		Log.d(TAG, "update() uri == null || where == null || whereArgs == null return 0");
    		return 0;
    	}
    	
    	int updateCount = 0;
    	String stringURI = uri.toString();
    	String tableName = stringURI.substring(Provider.URI_PREFIX.length(), stringURI.length());
    	Log.d(TAG, "update() tableName:" + tableName);
    	SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        updateCount = db.update(quote(tableName), values, where, whereArgs);
        // Observers are notified whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);
    	return updateCount;
    }

    /** The table name as an SQL identifier, so that the uri's path is a name and never SQL. */
    private static String quote(String tableName) {
    	return "\"" + tableName.replace("\"", "\"\"") + "\"";
    }
}
