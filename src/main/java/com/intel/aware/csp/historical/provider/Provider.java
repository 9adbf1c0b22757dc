/*
 * Constants shared with CommonProvider: the authority, the uri prefix removed to get a table name,
 * the path that selects table creation, and the MIME types.
 */
package com.intel.aware.csp.historical.provider;

public final class Provider {
	   public static final String AUTHORITY = "com.intel.aware.store.historical";
	   public static final String URI_PREFIX = "content://" + AUTHORITY + "/";
	   public static final String CREATE_TABLE_FLAG = "CREATE_TABLE_FLAG";
	   public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY;
	   public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY;

	   private Provider() { }
}
