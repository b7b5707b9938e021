/*
 * Models a meeting kept in the user database, with core fields in the meeting table and keyed
 * extras in meeting_extra, whose rows cascade on delete. Getters call ensureLoaded before reading
 * fields, and load() hydrates through MeetingLoader. That loader's LEFT JOIN reads the meeting row
 * and every extra in one query, using enum ordinals as cursor column indices. save() inserts the
 * meeting, or updates it by original id, inside one transaction. It then rebinds and saves the
 * attendees and rewrites the extras under the resulting serial.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import app.controller.MeetingAttendeeList;
import app.engagement.UserDatabaseManager;
import app.util.CursorUtil;
import app.util.DateUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class Meeting extends DataObject
{
    /**
     * Built during field initialization; its constructor calls buildSelectColumns, which reads
     * only the enums, so no instance state is needed yet.
     */
    private MeetingLoader loader = new MeetingLoader();
    private Date startTime;
    private Date endTime;
    private String location = "";
    private String description = "";
    private String topRightImage;
    private String color;
    /**
     * -1 means not set: save() writes calendar_id and calendar_event_id only when they are above
     * -1, so an insert otherwise gets the column default of 0.
     */
    private int calendarId = -1;
    private long calendarEventId = -1L;

    /**
     * Keyed by the serial the object has at construction; save() replaces this list through
     * rebindAttendees once the stored serial is known.
     */
    private MeetingAttendeeList attendees = new MeetingAttendeeList("" + getSerial());

    /**
     * Extras by key, filled by addExtra or by MeetingLoader; save() writes exactly this set and
     * deletes stored extras that are not in it.
     */
    private Map<String, MeetingDataExtension> extras = new HashMap<>();

    public static String tableName = "meeting";

    /**
     * Declaration order gives the ordinal used as a cursor index. A cursor passed to
     * Meeting(Cursor) must list columns in this order, not the order of the CREATE statement, and
     * reordering the constants shifts every read.
     */
    public enum MeetingColumn
    {

        name, start_time, end_time, location, _id, original_id, color, description, top_right_image, calendar_id, calendar_event_id, ;

        public String withTableName()
        {
            return tableName + "." + name();
        }
    }

    /**
     * Ordinals index the extra columns that follow the meeting columns in the joined row, so this
     * order must match what buildSelectColumns appends.
     */
    public enum MeetingExtraColumn
    {

        key, value, serial, title, subtitle, link, picture_url;

        public String withTableName()
        {
            return "meeting_extra." + name();
        }
    }

    public static final String createMeetingTable = "CREATE TABLE " + tableName + "(" + MeetingColumn._id
            + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + MeetingColumn.start_time + " datatime, " + MeetingColumn.end_time
            + " datatime, " + MeetingColumn.location + " text," + MeetingColumn.color
            + " text," + MeetingColumn.name + " text, " + MeetingColumn.top_right_image + " text,"
            + MeetingColumn.description + " text," + MeetingColumn.original_id + " text UNIQUE,"
            + MeetingColumn.calendar_id + " INTEGER DEFAULT(0), "
            + MeetingColumn.calendar_event_id + " INTEGER DEFAULT(0) )";

    public static final String createMeetingExtraTable = "CREATE TABLE meeting_extra" + "("
            + MeetingExtraColumn.serial + " INTEGER,"
            + MeetingExtraColumn.key + " TEXT NOT NULL,"
            + MeetingExtraColumn.value + " TEXT DEFAULT NULL,"
            + MeetingExtraColumn.title + " TEXT DEFAULT NULL,"
            + MeetingExtraColumn.subtitle + " TEXT DEFAULT NULL,"
            + MeetingExtraColumn.link + " TEXT DEFAULT NULL,"
            + MeetingExtraColumn.picture_url + " TEXT DEFAULT NULL,"
            + " PRIMARY KEY (" + MeetingExtraColumn.serial + "," + MeetingExtraColumn.key + "),"
            + " FOREIGN KEY (" + MeetingExtraColumn.serial + ")"
            + "   REFERENCES " + tableName + "(" + MeetingColumn._id + ")"
            + "   ON DELETE CASCADE"
            + ")";

    /**
     * Must run in this order: rename the old table, create the new one with title, subtitle, link
     * and picture_url, copy serial, key and value across, then drop the old table. Copied rows get
     * NULL in the new columns.
     */
    public static final String[] upgradeStatements = new String[]
            {
                    "ALTER TABLE meeting_extra RENAME TO meeting_extra_old;",
                    createMeetingExtraTable,
                    "INSERT INTO meeting_extra (serial, \"key\", \"value\") SELECT serial, key, value FROM meeting_extra_old;",
                    "DROP TABLE meeting_extra_old;"
            };

    /**
     * The cursor must already be on a row whose columns follow MeetingColumn order.
     */
    public Meeting(Cursor cursor)
    {
        populateFromCursor(cursor, this);
    }

    public Meeting(long serial)
    {
        super(serial);
    }

    /**
     * Sets only the original id; save() then finds or creates the row by that id.
     */
    public Meeting(String originalSerial)
    {
        super();
        this.originalSerial = originalSerial;
    }

    /**
     * Selects nine columns for this meeting's extras. Value, title, subtitle, picture_url and
     * serial come from the table, while _id, link, the 'm' column and the last column are fixed
     * literals, so link is always returned as an empty string here.
     */
    private SqlQuery.Builder buildExtraQuery()
    {
        return new SqlQuery.Builder().table("meeting_extra")
                .columns(
                        "-1 as _id",
                        MeetingExtraColumn.value + " as value",
                        MeetingExtraColumn.title + " as title",
                        MeetingExtraColumn.subtitle + " as subtitle",
                        "'' as link",
                        MeetingExtraColumn.picture_url + " as picture_url",
                        "'m'",
                        MeetingExtraColumn.serial + " as serial_ref",
                        "-1"
                )
                .appendWithArgs(String.format("%s=?", MeetingExtraColumn.serial), serial);
    }

    public static SQLiteDatabase getMeetingDatabase()
    {
        return UserDatabaseManager.getInstance().getDatabase();
    }

    /**
     * Returns the _id of the row with this original id, or -1 when the database is null or no
     * value comes back. The value is read as a Double and truncated to long. A null id is
     * concatenated as the text null inside the quotes.
     */
    public static long findIdByOriginalId(String originalId)
    {
        long result = -1;
        // Single quotes are doubled so the id stays inside the SQL string literal
        String sql = "SELECT " + MeetingColumn._id + " FROM " + tableName + " WHERE " + MeetingColumn.original_id + " = '"
                + (originalId == null ? null : originalId.replace("'", "''")) + "'";

        SQLiteDatabase db = getMeetingDatabase();

        Double r = null;
        if (db != null)
        {
            SqliteDB sqliteDB = new SqliteDB(db);

            r = sqliteDB.getDoubleValue(sql);
        }

        if (r == null)
        {
            result = -1;
        }
        else
        {
            result = r.longValue();
        }

        return result;
    }

    /**
     * Copies the current attendees into a new list keyed to newSerial, so attendees gathered
     * before the meeting had a stored serial are saved under it.
     */
    private void rebindAttendees(long newSerial)
    {
        List<MeetingAttendee> attendeeList = attendees.getAttendees();
        attendees = new MeetingAttendeeList("" + newSerial);

        for (MeetingAttendee attendee : attendeeList)
        {
            attendees.addAttendee(attendee);
        }
    }

    /**
     * Fills meeting from the current cursor row by MeetingColumn ordinal; serial and both calendar
     * ids are read with getInt.
     */
    private void populateFromCursor(Cursor cursor, Meeting meeting)
    {
        meeting.setName(cursor.getString(MeetingColumn.name.ordinal()));
        meeting.setStartTime(SqliteDB.getDate(cursor, MeetingColumn.start_time.ordinal()));
        meeting.setEndTime(SqliteDB.getDate(cursor, MeetingColumn.end_time.ordinal()));
        meeting.setDescription(cursor.getString(MeetingColumn.description.ordinal()));
        meeting.setLocation(cursor.getString(MeetingColumn.location.ordinal()));
        meeting.serial = cursor.getInt(MeetingColumn._id.ordinal());
        meeting.originalSerial = cursor.getString(MeetingColumn.original_id.ordinal());
        meeting.color = cursor.getString(MeetingColumn.color.ordinal());
        meeting.calendarId = cursor.getInt(MeetingColumn.calendar_id.ordinal());
        meeting.calendarEventId = cursor.getInt(MeetingColumn.calendar_event_id.ordinal());
        meeting.topRightImage = cursor.getString(MeetingColumn.top_right_image.ordinal());

        attendees.getAttendees();
    }

    /**
     * Joins the table-qualified meeting columns, then the extra columns, with commas, skipping the
     * comma only before the first. With 11 meeting columns, meeting_extra.key lands at index 11,
     * value at 12 and picture_url at 17.
     */
    private String buildSelectColumns()
    {
        StringBuilder b = new StringBuilder();

        for (MeetingColumn f : MeetingColumn.values())
        {
            if (b.length() > 0)
            {
                b.append(",");
            }

            b.append(f.withTableName());
        }

        for (MeetingExtraColumn f : MeetingExtraColumn.values())
        {
            if (b.length() > 0)
            {
                b.append(",");
            }

            b.append(f.withTableName());
        }

        return b.toString();
    }

    public String getDescription()
    {
        ensureLoaded();

        return description;
    }

    public Date getEndTime()
    {
        ensureLoaded();

        return endTime;
    }

    public String getLocation()
    {
        ensureLoaded();

        return location;
    }

    public Date getStartTime()
    {
        ensureLoaded();

        return startTime;
    }

    public String getTopRightImage()
    {
        ensureLoaded();

        return topRightImage;
    }

    @Override
    public int getCount3()
    {
        return -666;
    }

    public boolean hasAttendees()
    {
        return attendees.hasAttendees();
    }

    /**
     * Saves this meeting, its attendees and its extras in one transaction, and returns true when a
     * serial came from either the insert or the update lookup.
     */
    public boolean save()
    {
        ContentValues values = new ContentValues();
        final String formattedStartDateTime = DateUtil.formatUtcDateTime(startTime);
        final String formattedEndDateTime = DateUtil.formatUtcDateTime(endTime);

        values.put(MeetingColumn.start_time.name(), formattedStartDateTime);
        values.put(MeetingColumn.end_time.name(), formattedEndDateTime);
        values.put(MeetingColumn.name.name(), name);
        values.put(MeetingColumn.original_id.name(), originalSerial);
        values.put(MeetingColumn.color.name(), color);
        values.put(MeetingColumn.description.name(), description);
        values.put(MeetingColumn.location.name(), location);
        values.put(MeetingColumn.top_right_image.name(), topRightImage);

        // Calendar ids at -1 are left out, so an update keeps the stored values and an insert uses
        // the column default.
        if (calendarId > -1)
        {
            values.put(MeetingColumn.calendar_id.name(), calendarId);
        }
        if (calendarEventId > -1)
        {
            values.put(MeetingColumn.calendar_event_id.name(), calendarEventId);
        }
        // With a known serial the insert reuses that _id, so an existing row makes the insert
        // throw and fall through to the update path.
        if (serial > -1)
        {
            values.put(MeetingColumn._id.name(), serial);
        }

        long newSerial = -1;

        SQLiteDatabase writableDatabase = getMeetingDatabase();
        try
        {
            writableDatabase.beginTransaction();
            // Try to insert a row.
            try
            {
                newSerial = writableDatabase.insertOrThrow(tableName, null, values);
                // The new row id is narrowed to int when stored in serial.
                serial = (int) newSerial;
            }
            // If the insert fails, update the row with the same original id instead.
            catch (SQLException e)
            {
                Cursor c = null;
                try
                {
                    // Updates the row matching original_id. CONFLICT_REPLACE lets the update
                    // remove any other row it would clash with on a unique column.
                    writableDatabase.updateWithOnConflict(tableName, values, MeetingColumn.original_id + "=?",
                            new String[] { originalSerial },
                            SQLiteDatabase.CONFLICT_REPLACE);

                    // The update does not return the id, so it is read back by original_id; if no
                    // row matches, serial keeps its previous value.
                    c = writableDatabase
                            .query(tableName, new String[] { MeetingColumn._id.toString() }, MeetingColumn.original_id
                                    + "=?",
                                    new String[] { originalSerial }, null, null, null);

                    if (c.moveToFirst())
                    {
                        serial = c.getInt(0);
                    }
                }
                catch (SQLException ex)
                {
                    // A failure in the update or the lookup marks the meeting as unsaved, which
                    // skips the attendee and extra writes below.
                    serial = -1;
                }
                finally
                {
                    CursorUtil.closeQuietly(c);
                }
            }

            // Attendees are rebound to the serial found by either the insert or the update path.
            if (newSerial > -1 || serial > -1)
            {
                rebindAttendees(serial);
                attendees.saveAll();

                // Remove all extras
                writableDatabase.delete("meeting_extra", MeetingExtraColumn.serial + "=?", new String[] { String.valueOf(serial) });
                // The map is written after the delete, so the stored extras match it exactly; an
                // empty map leaves the meeting with no extras.
                for (MeetingDataExtension extra : extras.values())
                {
                    ContentValues extraValues = new ContentValues();

                    extraValues.put(MeetingExtraColumn.serial.name(), serial);
                    extraValues.put(MeetingExtraColumn.key.name(), extra.key);
                    extraValues.put(MeetingExtraColumn.value.name(), extra.value);
                    extraValues.put(MeetingExtraColumn.title.name(), extra.title);
                    extraValues.put(MeetingExtraColumn.subtitle.name(), extra.subtitle);
                    extraValues.put(MeetingExtraColumn.picture_url.name(), extra.pictureUrl);

                    writableDatabase.insertWithOnConflict("meeting_extra", null, extraValues,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            // Reached only if nothing above threw; otherwise endTransaction rolls back the changes
            // made in this transaction.
            writableDatabase.setTransactionSuccessful();
        }
        finally
        {
            writableDatabase.endTransaction();
        }

        return newSerial >= 0 || serial >= 0;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setStartTime(Date date)
    {
        this.startTime = date;
    }

    public void setTopRightImage(String topRightImage)
    {
        this.topRightImage = topRightImage;
    }

    @Override
    public String getTableName()
    {
        return tableName;
    }

    @Override
    protected void load()
    {
        // The loader always exists here because it is created with the instance.
        loader.hydrate(this);
    }

    /**
     * Wraps the keyed extra query in a cursor loader over the user database.
     */
    @Override
    public SqlCursorLoader getDataExtensionCursor(String key)
    {
        SqlQuery query = buildDataExtensionRequest(key);

        return new SqlCursorLoader(Controller.getAppContext(), query, getMeetingDatabase());
    }

    @Override
    protected SqlQuery buildDataExtensionRequest(String key)
    {
        // Adds the key filter to the serial filter, giving at most one row because serial and key
        // form the primary key.
        return buildExtraQuery().appendRaw(" AND ").appendWithArgs(MeetingExtraColumn.key + "=? ", key).build();
    }

    @Override
    public String getDetailsDisplayType()
    {
        // Returns the extension table name, the same 'm' value that buildExtraQuery selects as a
        // literal column.
        return getExtensionTableName();
    }

    @Override
    public String getEntityName()
    {
        return "meeting";
    }

    public String getDeepLinkPath()
    {
        return "/agenda_item";
    }

    public void addExtra(String key, String value, String title, String subtitle, String picture)
    {
        // Replaces any earlier extra with the same key; a null key throws from the
        // MeetingDataExtension constructor before the map is touched.
        extras.put(key, new MeetingDataExtension(key, value, title, subtitle, picture));
    }

    @Override
    public String getExtensionTableName()
    {
        return "m";
    }

    public String getColor()
    {
        ensureLoaded();

        return color;
    }


    /**
     * Holder for one extra row with final fields; only the key is required.
     */
    public static class MeetingDataExtension
    {
        public final String key;
        public final String value;
        public final String title;
        public final String subtitle;
        public final String pictureUrl;

        private MeetingDataExtension(String key, String value, String title, String subtitle, String pictureUrl)
        {
            this.key = Objects.requireNonNull(key, "DataExtension key must not be null");
            this.value = value;
            this.title = title;
            this.subtitle = subtitle;
            this.pictureUrl = pictureUrl;
        }
    }

    /**
     * Inner rather than static, so it can call buildSelectColumns and reach the owning meeting's
     * attendees.
     */
    private class MeetingLoader extends DataObject.EntityCursorReader
    {

        MeetingLoader()
        {
            // Selects by meeting._id through ?1, so the meeting must already have a stored serial
            // for the load to find its row.
            super(("SELECT " + buildSelectColumns()) + " FROM " + tableName
                    + " LEFT JOIN meeting_extra on " + MeetingColumn._id.withTableName() + " = "
                    + MeetingExtraColumn.serial.withTableName()
                    + " WHERE " + MeetingColumn._id.withTableName() + " = ?1"
            );
        }

        /**
         * Reads from the same user database that save() writes to.
         */
        @Override
        protected SQLiteDatabase getDb()
        {
            return UserDatabaseManager.getInstance().getDatabase();
        }

        @Override
        protected void fillFromCursor(DataObject entity, Cursor cursor) throws SQLException
        {
            // The meeting fields come from the current row, and the do-while below reads that row
            // before advancing, so the cursor must already be positioned on the first row.
            Meeting meeting = (Meeting) entity;
            meeting.setName(cursor.getString(MeetingColumn.name.ordinal()));
            meeting.setStartTime(SqliteDB.getDate(cursor, MeetingColumn.start_time.ordinal()));
            meeting.setEndTime(SqliteDB.getDate(cursor, MeetingColumn.end_time.ordinal()));
            meeting.setLocation(cursor.getString(MeetingColumn.location.ordinal()));
            meeting.serial = cursor.getInt(MeetingColumn._id.ordinal());
            meeting.originalSerial = cursor.getString(MeetingColumn.original_id.ordinal());
            meeting.color = cursor.getString(MeetingColumn.color.ordinal());
            meeting.setTopRightImage(cursor.getString(MeetingColumn.top_right_image.ordinal()));
            meeting.setDescription(cursor.getString(MeetingColumn.description.ordinal()));
            meeting.calendarId = cursor.getInt(MeetingColumn.calendar_id.ordinal());
            meeting.calendarEventId = cursor.getInt(MeetingColumn.calendar_event_id.ordinal());
            attendees.getAttendees();
            // Extra columns follow the meeting columns in the joined row
            final int extensionOffset = MeetingColumn.values().length;
            // Each joined row adds one extra; with no extras the LEFT JOIN gives a single row
            // whose extra columns are NULL, so rows with a null key are skipped.
            do
            {
                String extraKey = cursor.getString(extensionOffset + MeetingExtraColumn.key.ordinal());
                if (extraKey != null)
                {
                    meeting.addExtra(
                            extraKey,
                            cursor.getString(extensionOffset + MeetingExtraColumn.value.ordinal()),
                            cursor.getString(extensionOffset + MeetingExtraColumn.title.ordinal()),
                            cursor.getString(extensionOffset + MeetingExtraColumn.subtitle.ordinal()),
                            cursor.getString(extensionOffset + MeetingExtraColumn.picture_url.ordinal())
                    );
                }
            }
            while (cursor.moveToNext());
        }
    }
}
