/*
 * Exercises the provider under Robolectric only through public ContentResolver calls. A query on
 * the create-flag URI runs its selection as SQL. Queries, inserts, updates and deletes on
 * prefix-plus-table URIs then act on that table, and inserts return row URIs. The tests read
 * sqlite_master to confirm which tables exist. Each test expects an empty database at its start,
 * since it expects row ids from 1 and an empty schema table.
 */
package com.intel.aware.csp.historical.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each job through the application's ContentResolver, so through the provider the manifest starts. */
@RunWith(RobolectricTestRunner.class)
public class CommonProviderTest {

    /**
     * A query on this URI takes its selection as the SQL statement and returns null instead of a
     * cursor.
     */
    private static final Uri CREATE = Uri.parse(Provider.URI_PREFIX + Provider.CREATE_TABLE_FLAG);
    private static final Uri EVENTS = Uri.parse(Provider.URI_PREFIX + "Events");
    private static final Uri SCHEMA = Uri.parse(Provider.URI_PREFIX + DatabaseHelper.SchemaColumns.TABLE_NAME);
    private static final String CREATE_EVENTS = "CREATE TABLE Events (_id INTEGER PRIMARY KEY, name TEXT)";
    /**
     * SQLite's own catalog is reached like any other table, so tests count its rows to see which
     * tables exist.
     */
    private static final Uri MASTER = Uri.parse(Provider.URI_PREFIX + "sqlite_master");

    private final ContentResolver resolver =
            RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * The cursor is closed by try-with-resources. With no args given, an empty array is passed as
     * the selection arguments.
     */
    private int count(Uri uri, String selection, String... args) {
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    private Uri insertEvent(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return resolver.insert(EVENTS, values);
    }

    /**
     * The expected URIs end in 1 and 2 because _id INTEGER PRIMARY KEY takes the next rowid. They
     * hold only if Events starts empty.
     */
    private void createEventsWithTwoRows() {
        resolver.query(CREATE, null, CREATE_EVENTS, null, null);
        assertEquals(Uri.parse(EVENTS + "/1"), insertEvent("start"));
        assertEquals(Uri.parse(EVENTS + "/2"), insertEvent("stop"));
    }

    @Test
    public void createTableRunsTheSelectionAndNothingWithoutIt() {
        // The baseline table count shows that a create query with a null selection adds no table.
        int tables = count(MASTER, "type=?", "table");
        assertNull(resolver.query(CREATE, null, null, null, null));
        assertEquals(tables, count(MASTER, "type=?", "table"));

        assertNull(resolver.query(CREATE, null, CREATE_EVENTS, null, null));
        assertEquals(1, count(MASTER, "type=? AND name=?", "table", "Events"));
        assertEquals(0, count(EVENTS, null));

        // A DROP passed through the create URI must leave Events in place, so the table count
        // stays 1.
        assertNull(resolver.query(CREATE, null, "DROP TABLE Events", null, null));
        assertEquals(1, count(MASTER, "type=? AND name=?", "table", "Events"));
    }

    @Test
    public void insertReturnsRowUrisAndQuerySelectsRows() {
        createEventsWithTwoRows();
        try (Cursor cursor = resolver.query(EVENTS, null, "name=?", new String[] {"stop"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(2, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        }
        assertEquals(2, count(EVENTS, null));

        // Group is an SQL keyword, so the test checks that a table with that name works for insert
        // and selection through its path segment.
        resolver.query(CREATE, null, "CREATE TABLE \"Group\" (_id INTEGER PRIMARY KEY, name TEXT)", null, null);
        Uri group = Uri.parse(Provider.URI_PREFIX + "Group");
        ContentValues values = new ContentValues();
        values.put("name", "admins");
        assertEquals(Uri.parse(group + "/1"), resolver.insert(group, values));
        assertEquals(1, count(group, "name=?", "admins"));
    }

    @Test
    public void schemaTableIsThereAndAFailedInsertThrows() {
        // The schema table is there before any create query runs, and it starts with no rows.
        assertEquals(0, count(SCHEMA, null));
        ContentValues schema = new ContentValues();
        schema.put(DatabaseHelper.SchemaColumns.IDENTIFIER, "events");
        schema.put(DatabaseHelper.SchemaColumns.JSON, "{\"type\":\"object\"}");
        assertEquals(Uri.parse(SCHEMA + "/1"), resolver.insert(SCHEMA, schema));
        try {
            // The same identifier is inserted again, and the SQLException must reach the caller.
            // The count below then confirms only one row was stored.
            resolver.insert(SCHEMA, schema);
            fail("a second schema with the same identifier was inserted");
        } catch (SQLException expected) {
        }
        assertEquals(1, count(SCHEMA, DatabaseHelper.SchemaColumns.IDENTIFIER + "=?", "events"));
    }

    @Test
    public void deleteRemovesMatchingRowsOnlyWithArguments() {
        createEventsWithTwoRows();
        // A literal selection with null arguments deletes nothing: 0 is returned and both rows
        // remain.
        assertEquals(0, resolver.delete(EVENTS, "name='start'", null));
        assertEquals(2, count(EVENTS, null));

        assertEquals(1, resolver.delete(EVENTS, "name=?", new String[] {"start"}));
        assertEquals(0, count(EVENTS, "name=?", "start"));
        assertEquals(1, count(EVENTS, null));
    }

    @Test
    public void updateChangesMatchingRowsOnlyWithArguments() {
        createEventsWithTwoRows();
        ContentValues values = new ContentValues();
        values.put("name", "pause");
        // As with delete, an update without selection arguments changes no row.
        assertEquals(0, resolver.update(EVENTS, values, "name='start'", null));
        assertEquals(0, count(EVENTS, "name=?", "pause"));

        assertEquals(1, resolver.update(EVENTS, values, "name=?", new String[] {"start"}));
        // Matching on _id confirms that only row 1 was renamed and row 2 still reads stop.
        assertEquals(1, count(EVENTS, "_id=1 AND name=?", "pause"));
        assertEquals(1, count(EVENTS, "_id=2 AND name=?", "stop"));
    }

    @Test
    public void getTypeIsTheContentType() {
        // A table URI yields the provider's single content-type constant.
        assertEquals(Provider.CONTENT_TYPE, resolver.getType(EVENTS));
    }
}
