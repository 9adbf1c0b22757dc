/*
 * Opens the historical.db file and makes sure its Schema table, which holds one json text per
 * unique identifier, exists whenever the database is opened. It also keeps the most recently
 * opened handle so that CommonProvider can run caller-supplied CREATE TABLE statements through
 * createTable.
 */
package com.intel.aware.csp.historical.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "historical.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Set by onCreate and onOpen; it stays null until the database has been opened once through
     * getReadableDatabase or getWritableDatabase.
     */
    private SQLiteDatabase mDB;
    
	/**
	 * Column names of the Schema table; _ID comes from BaseColumns as "_id".
	 */
	public static final class SchemaColumns implements BaseColumns {
		   public static final String TABLE_NAME = "Schema";
		   public static final String IDENTIFIER = "identifier";
		   public static final String JSON = "json";
	}
	
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d(TAG, "DatabaseHelper()");
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
	public void onCreate(SQLiteDatabase db) {
    	Log.d(TAG, "DatabaseHelper onCreate()");
    	mDB = db;
    	StringBuilder sql = new StringBuilder();
    	sql.append("CREATE TABLE");
    	sql.append(" IF NOT EXISTS");
    	sql.append(" ");
    	sql.append(SchemaColumns.TABLE_NAME);
    	sql.append(" ");
    	sql.append("(");
    	sql.append(SchemaColumns._ID);
    	sql.append(" ");
    	sql.append("INTEGER PRIMARY KEY");
    	sql.append(",");
    	sql.append(SchemaColumns.IDENTIFIER);
    	sql.append(" ");
    	sql.append("TEXT NOT NULL");
    	sql.append(",");
    	sql.append(SchemaColumns.JSON);
    	sql.append(" ");
    	sql.append("TEXT NOT NULL");
    	sql.append(");");
    	
		db.execSQL(sql.toString());
		// The unique index rejects a second row with the same identifier, so each identifier maps
		// to a single json value.
		db.execSQL("CREATE UNIQUE INDEX IDENTIFIER_INDEX" + " " + "ON" + " " + 
				SchemaColumns.TABLE_NAME + " " + "(" + SchemaColumns.IDENTIFIER + ");");
	}
	
	/* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every Schema row and rebuilds the table empty; tables added through
		// createTable are left as they are.
		db.execSQL("DROP TABLE IF EXISTS " + SchemaColumns.TABLE_NAME);
		onCreate(db);
	}
	
	/* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onOpen(android.database.sqlite.SQLiteDatabase)
     */
	@Override 
    public void onOpen(SQLiteDatabase db) {
        Log.d(TAG, "DatabaseHelper onOpen()");
        mDB = db;
        StringBuilder sql = new StringBuilder();
    	sql.append("CREATE TABLE");
    	sql.append(" ");
    	sql.append("IF NOT EXISTS");
    	sql.append(" ");
    	sql.append(SchemaColumns.TABLE_NAME);
    	sql.append(" ");
    	sql.append("(");
    	sql.append(SchemaColumns._ID);
    	sql.append(" ");
    	sql.append("INTEGER PRIMARY KEY");
    	sql.append(",");
    	sql.append(SchemaColumns.IDENTIFIER);
    	sql.append(" ");
    	sql.append("TEXT NOT NULL");
    	sql.append(",");
    	sql.append(SchemaColumns.JSON);
    	sql.append(" ");
    	sql.append("TEXT NOT NULL");
    	sql.append(");");
    	
    	// IF NOT EXISTS on both statements lets this run on every open without error, and it
    	// recreates the table and index if they were dropped.
    	db.execSQL(sql.toString());
    	db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IDENTIFIER_INDEX" + " " + "ON" + " " + 
				SchemaColumns.TABLE_NAME + " " + "(" + SchemaColumns.IDENTIFIER + ");");
    }
	
	/**
	 * Runs the given statement on the handle from the most recent open, so a database must have
	 * been opened first, as CommonProvider.query does just before calling it.
	 */
	public void createTable(String sql) {
		mDB.execSQL(sql);
	}
}
