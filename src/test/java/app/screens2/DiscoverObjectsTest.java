/*
 * Creates an in-memory SQLCipher database with the tables the discover query is given: top_filter,
 * data_extensions, event, event_type and advertising_banners. It puts one row with a discover size
 * of 0 into each of the last three, then runs DataObject.queryDiscoverObjects over it through
 * SqliteDB. Each result row is flattened to a "type serial name picture" string, and the whole
 * list is compared with the expected one.
 */
package app.screens2;

import android.database.Cursor;

import com.selbero.azimov.model.DataObject;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.SqliteDB;
import start.StartController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Discover on an event without discover links lists every session, index and banner marked for
 * it (a discover size of 0 or more), each with its type, serial, name and picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class DiscoverObjectsTest {

    @Test
    public void listsTheSessionsIndexesAndBannersMarkedForDiscover() {
        // The ":memory:" path keeps the database in memory only, so each run starts from empty
        // tables.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(":memory:", null, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        // top_filter and data_extensions stay empty, which gives the event no discover links, the
        // case under test.
        db.execSQL("CREATE TABLE top_filter (serial INTEGER)");
        db.execSQL("CREATE TABLE data_extensions (serial_ref INTEGER, table_name TEXT, key TEXT, value TEXT, link TEXT, sort_order INTEGER)");
        db.execSQL("CREATE TABLE event (serial INTEGER, name TEXT, picture_big_url TEXT, left_image_url TEXT, top_filter_ref INTEGER, discover_size INTEGER, discover_sort_order INTEGER)");
        db.execSQL("CREATE TABLE event_type (serial INTEGER, name TEXT, picture_big_url TEXT, top_filter_ref INTEGER, discover_size INTEGER, discover_sort_order INTEGER)");
        db.execSQL("CREATE TABLE advertising_banners (serial INTEGER, text TEXT, picture_url TEXT, discover_size INTEGER, discover_sort_order INTEGER)");
        // The discover sort orders 1, 2 and 3 across the three rows match the order of the
        // expected list.
        db.execSQL("INSERT INTO event VALUES (1, 'Opening keynote', 'keynote.png', NULL, NULL, 0, 1)");
        db.execSQL("INSERT INTO event_type VALUES (2, 'Grace Okafor', 'grace.png', NULL, 0, 2)");
        db.execSQL("INSERT INTO advertising_banners VALUES (3, 'Our sponsor', 'sponsor.png', 0, 3)");

        Cursor cursor = DataObject.queryDiscoverObjects(new SqliteDB(db));
        assertNotNull("the discover query runs", cursor);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Columns are read by position: 0 type, 1 serial, 2 name, 3 picture. A null type
            // becomes the text "null" in the concatenation, as the banner's expected row shows.
            rows.add(cursor.getString(0) + " " + cursor.getLong(1) + " " + cursor.getString(2) + " " + cursor.getString(3));
        }
        cursor.close();
        // List equality also compares order, so the expected list fixes the row order as well as
        // the contents.
        assertEquals(Arrays.asList("e 1 Opening keynote keynote.png", "et 2 Grace Okafor grace.png", "null 3 Our sponsor sponsor.png"), rows);
    }
}
