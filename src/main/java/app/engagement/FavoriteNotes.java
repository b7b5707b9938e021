package app.engagement;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseAccess;
import com.selbero.azimov.model.Event;

import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import app.res2.StringRes;

import app.util.AppLog;
import app.util.AppUtil;
import app.util.DateUtil;
import app.util.ModelHelper;
import app.util.SqlCursorLoader;

import app.bus.EventBus;

/**
 * Methods for managing note favorites
 */
public class FavoriteNotes extends EventDataTable {

    /**
     * Gets the notes of the current profile that are not synchronised yet
     * @return a cursor with _id, type, serial, note, timestamp and active
     */
    public static Cursor getUnsynchronisedNotes() {
        // Only rows of the current profile still flagged synchronised=0 are returned;
        // markNotesSynchronised later flips them by _id.
        String[] cols = new String[]{"_id", "type", "serial", "note", "timestamp", "active"};
        return openDatabase().query("NoteFavorites", cols, "pid = ? AND synchronised=0", new String[]{getProfileId()}, null, null, null);
    }

    /**
     * Gets the serials of all notes with content for a type
     * @param type eg "event" or "attendee"
     * @return Comma separated list of serials of all notes for the given type
     */
    public static String getNoteSerials(String type) {
        // A note counts as having content when it has non-empty text or a positive rating; rows
        // with active other than 1 are skipped. "type IS ?" also matches a null type when type is
        // null.
        Cursor cursor = openDatabase().query("NoteFavorites", new String[]{"serial"},
                "pid = ? AND active = 1 AND type IS ? AND " +
                        "( length(note)>0" +
                        " OR ( rating>0 AND length(rating)>0 ) )", new String[]{getProfileId(), type}, null, null, null);

        StringBuilder sb = new StringBuilder();

        // Joins serials without spaces, e.g. rows 12, 40 and 7 give "12,40,7"; no rows give an
        // empty string.
        while (cursor.moveToNext()) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(cursor.getString(0));
        }
        cursor.close();
        return sb.toString();
    }

    /**
     * Plain holder for one note; defaults give an empty type and note, serial -1 and rating 0.
     * timestamp stays null unless set.
     */
    public static class NoteRecord {

        public Date timestamp;
        public String type = "";
        public long serial = -1L;
        public String note = "";
        public float rating = 0;

        @Override
        public String toString() {
            // Shows at most the first 15 characters of the note; throws if note has been set to
            // null.
            return type + " " + serial + " " + DateUtil.formatUtcDateTime(timestamp) + " " + note.substring(0, Math.min(note.length(), 15));
        }
    }

    /**
     * Finds the note of the current profile for an object
     * @param type the type of the noted object, e.g. "event"
     * @param serial The serial of the object being noted
     * @return NoteRecord or null if either the type or serial no match
     */
    public static NoteRecord findNote(String type, long serial) {
        NoteRecord record = null;
        // At most one row is read: the first match for profile, type and serial.
        Cursor cursor = openDatabase().query("NoteFavorites", new String[]{"note", "rating", "timestamp"},
                "pid = ? AND type IS ? AND serial = ?", new String[]{getProfileId(), type, String.valueOf(serial)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                record = new NoteRecord();
                record.type = type;
                record.serial = serial;
                record.note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
                record.rating = cursor.getFloat(cursor.getColumnIndexOrThrow("rating"));
                // rating is read as a float, so a stored null reads as 0.
                record.timestamp = DateUtil.parseUtcDateTime(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
            }
            cursor.close();
        }
        return record;
    }

    /**
     * Saves a note for a serial
     * @param serial serial of the object being noted
     * @param type Type of the object being noted
     * @param noteInput string input from user
     * @param rating rating the user gave (0 if n/a)
     */
    public static void saveNote(String type, long serial, String noteInput, float rating){
        // Only set after a write that did not throw, so listeners are told only about attempted
        // changes that went through.
        boolean success = false;
        String now = DateUtil.formatUtcDateTime(new Date());

        SQLiteDatabase db = openDatabase();
        if (db != null) {

            // A null input is stored as an empty string, and surrounding whitespace is dropped
            // before the content check.
            String note = noteInput == null ? "" : noteInput;
            note = note.trim();

            NoteRecord record = findNote(type, serial);
            // A new row is written only when it has text or a positive rating; an existing row is
            // always updated, even to empty, so a cleared note replaces the old one.
            if (record == null) {
                /* not one already - only create it if it has content */
                if (!TextUtils.isEmpty(note) || rating > 0) {
                    ContentValues values = new ContentValues();
                    values.put("type", type);
                    values.put("serial", serial);
                    values.put("pid", getProfileId());
                    values.put("note", note);
                    values.put("rating", rating);
                    // The insert sets no synchronised or timestamp, so those take the table's
                    // column defaults.
                    values.put("active", 1);
                    try {
                        db.insert("NoteFavorites", null, values);
                        success = true;
                    } catch (SQLException e) {
                        AppLog.verbose("NoteFavorites", "saveEditedNote: " + e.getMessage());
                    }
                }
            } else {
                ContentValues noteValues = new ContentValues();
                noteValues.put("note", note);
                noteValues.put("rating", rating);
                // Any local edit resets synchronised so getUnsynchronisedNotes picks the row up
                // again.
                noteValues.put("synchronised", 0);
                noteValues.put("timestamp", now);
                noteValues.put("active", 1);

                try {
                    int result = db.update("NoteFavorites", noteValues, "pid = ? AND " +
                            "type IS ? AND serial = ?", new String[]{getProfileId(), type, String.valueOf(serial)});
                    AppLog.verbose("NoteFavorites", "Update status " + result);
                    success = true;
                } catch (IllegalStateException | SQLException e) {
                    AppLog.verbose("NoteFavorites", "saveEditedNote: " + e.getMessage());
                }
            }
        } else {
            AppLog.verbose("NoteFavorites", "Error Opening Database");
        }

        // Listeners are notified once per successful save; a skipped empty insert posts nothing.
        if (success) {
            EventBus.post(new NotesChangedEvent());
        }
    }

    /**
     * Mark a set of note ids as synchronised
     * @param noteIdsToUpdate the ids
     */
    public static void markNotesSynchronised(List<Integer> noteIdsToUpdate) {
        ContentValues update = new ContentValues();
        update.put("synchronised", 1);

        SQLiteDatabase db = openDatabase();
        // Ids are joined straight into the IN list, e.g. [3, 8] gives "_id IN (3,8)". An empty
        // list gives "IN ()".
        db.update("NoteFavorites", update, "_id IN (" + TextUtils.join(",", noteIdsToUpdate) + ") AND pid = ?", new String[]{getProfileId()});
    }

    /**
     * Inserts or updates a note and marks it as synchronised
     * @param serialType type of the noted object
     * @param serial serial of the noted object
     * @param noteText the note text
     * @param status value stored as active
     * @param timestamp timestamp of the note, or null for the current time
     */
    public static void upsertNote(String serialType, long serial, String noteText, int status, String timestamp)  {
        // Used for notes coming from the server, so the row is stored as already synchronised.
        ContentValues upsert = new ContentValues();
        upsert.put("synchronised", 1);
        upsert.put("active", status);
        upsert.put("note", noteText);

        // A null timestamp means now; otherwise the ISO 8601 text is re-stored in the UTC format
        // the other queries read.
        Date timestampDate = timestamp == null ? new Date() : DateUtil.parseIso8601(timestamp);
        timestamp = DateUtil.formatUtcDateTime(timestampDate);
        upsert.put("timestamp", timestamp);

        FavoriteNotes.NoteRecord existingNote = findNote(serialType, serial);
        if (existingNote == null) {
            /* no record exists with a corresponding local id, create it */
            upsert.put("type", serialType);
            upsert.put("serial", serial);
            upsert.put("pid", getProfileId());
            openDatabase().insert("NoteFavorites", null, upsert);
        } else {
            // Uses "type = ?" while findNote uses "type IS ?"; both match the same rows when
            // serialType is not null.
            openDatabase().update("NoteFavorites", upsert, "type = ? AND serial = ? AND pid = ?", new String[]{serialType, Long.toString(serial), getProfileId()});
        }
    }

    /**
     * Counts content notes whose model still exists; notes for objects with no serial in the model
     * are left out.
     */
    public static int countNotesWithContent() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.rawQuery("SELECT type,serial"
                +" FROM NoteFavorites"
                +" WHERE pid = ? AND active = 1"
                +" AND ( LENGTH(note)>0"
                        +" OR ( rating>0 AND LENGTH(rating)>0 ) )",
                new String[]{getProfileId()});
        int count = 0;
        while (cursor.moveToNext()) {
            String type = cursor.getString(0);
            long serial = cursor.getLong(1);
            DataObject model = ModelHelper.createModel(type, serial);
            if (model.hasSerial()) {
                ++count;
            }
        }
        cursor.close();
        return count;
    }

    /**
     * Builds a cursor over the current profile's notes for events, event types, attendees and venues
     * @param context a Context
     * @param withEmpty true to include notes without text or rating
     * @param unsynced true to include only notes that are not synchronised
     * @return cursor with the note rows and their category columns
     */
    public static Cursor buildNotesCursor(Context context, boolean withEmpty, boolean unsynced) {
        SQLiteDatabase db = openDatabase();
        // The profile id is escaped and inlined because whereNote is reused in raw SQL text with
        // no bind arguments.
        String whereNote = " AND active =1 AND pid = " + DatabaseUtils.sqlEscapeString(getProfileId()) + " ";
        // Same content rule as getNoteSerials: non-empty text or a positive rating.
        if (!withEmpty) {
            whereNote += " AND "
                    + " ( length(note)>0 "
                    + "OR ( rating>0 AND length(rating)>0 ) ) ";
        }
        if (unsynced) {
            whereNote += " AND synchronised = 0";
        }

        // serials of the event notes
        Cursor noteSerials = openDatabase().query("NoteFavorites", new String[]{"serial"},
                "type IS ? " + whereNote, new String[]{"event"}, null, null, null);

        // Built as a UNION of one SELECT per note so each row can carry extra category and sort
        // columns.
        String sql = "";
        while (noteSerials.moveToNext()) {
            long eventSerial = noteSerials.getLong(noteSerials.getColumnIndexOrThrow("serial"));

            Cursor instances = DatabaseAccess.getDatabaseWrapper().query("event", new String[0], "serial = ? ", new String[]{String.valueOf(eventSerial)}, null, null, null);

            // One SELECT is added per matching event row; a note for an event no longer present
            // adds nothing. UNION drops repeated identical rows.
            while (instances.moveToNext()) {
                // The first part starts with SELECT and the rest are joined with UNION SELECT.
                sql = TextUtils.isEmpty(sql) ? sql+= "SELECT" : (sql+=" UNION SELECT");
                sql+= " *,  '' AS event_type_category"; // empty category
                sql += ", '' AS catOrder FROM NoteFavorites WHERE type  IS 'event' AND serial = "+eventSerial+ whereNote;
            }
            instances.close();
        }
        noteSerials.close();



        // serials of the event type notes
        noteSerials = openDatabase().query("NoteFavorites", new String[]{"serial"},
                "type IS ?" + whereNote, new String[]{"event_type"}, null, null, null);

        while (noteSerials.moveToNext()) {
            long eventTypeSerial = noteSerials.getLong(noteSerials.getColumnIndexOrThrow("serial"));

            String allPossibleCategoriesSQL = "SELECT "
                    + " c.name AS event_type_category, c.sort_order AS sort "
                    + "FROM event_type AS t "
                    + "LEFT JOIN event_type_event_type_category_links AS l ON t.serial = l.event_type "
                    + "LEFT JOIN event_type_category AS c ON c.serial= l.event_type_category "
                    + "WHERE t.serial = " + eventTypeSerial;

            Cursor allPossibleCategoriesCursor = DatabaseAccess.getDatabaseWrapper().rawQuery(allPossibleCategoriesSQL);

            // Event types with no row here are left out of the result.
            if (!allPossibleCategoriesCursor.moveToFirst()) {
                allPossibleCategoriesCursor.close();
                continue; // skip this event type
            }

            String eventTypeCategoryName = allPossibleCategoriesCursor.getString(allPossibleCategoriesCursor.getColumnIndexOrThrow("event_type_category"));
            String categoryOrder = allPossibleCategoriesCursor.getString(allPossibleCategoriesCursor.getColumnIndexOrThrow("sort"));
            allPossibleCategoriesCursor.close();

            // A missing category from the LEFT JOIN is stored as an empty string so the column has
            // a value in every row.
            if (TextUtils.isEmpty(eventTypeCategoryName)) {
                eventTypeCategoryName = "";
            }

            if (TextUtils.isEmpty(categoryOrder)) {
                categoryOrder = "";
            }

            sql = TextUtils.isEmpty(sql) ? sql+= "SELECT" : (sql+=" UNION SELECT");
            // Category name and order are escaped because they come from data, not from code.
            sql+= " *, " + DatabaseUtils.sqlEscapeString(eventTypeCategoryName) + " AS event_type_category, " + DatabaseUtils.sqlEscapeString(categoryOrder) + " AS catOrder FROM NoteFavorites WHERE type  IS 'event_type' AND serial = "+eventTypeSerial + whereNote;
        }

        noteSerials.close();



        // serials of the attendee notes
        noteSerials = openDatabase().query("NoteFavorites", new String[]{"serial"},
                "type IS ?" + whereNote, new String[]{"attendee"}, null, null, null);

        while (noteSerials.moveToNext()) {
            long attendeeSerial = noteSerials.getLong(noteSerials.getColumnIndexOrThrow("serial"));
            sql = TextUtils.isEmpty(sql) ? sql+= "SELECT" : (sql+=" UNION SELECT");
            sql+= " *,  '' AS event_type_category"; // empty category
            sql += ", '' AS catOrder FROM NoteFavorites WHERE type  IS 'attendee' AND serial = "+attendeeSerial + whereNote;
        }
        noteSerials.close();


        // serials of the venue notes
        noteSerials = openDatabase().query("NoteFavorites", new String[]{"serial"},
                "type IS ?" + whereNote, new String[]{"venue"}, null, null, null);

        while (noteSerials.moveToNext()) {
            long venueSerial = noteSerials.getLong(noteSerials.getColumnIndexOrThrow("serial"));

            Cursor instances = DatabaseAccess.getDatabaseWrapper().query("venue", new String[]{"original_serial"}, "serial = ? ", new String[]{String.valueOf(venueSerial)}, null, null, null);

            while (instances.moveToNext()) {
                sql = TextUtils.isEmpty(sql) ? sql+= "SELECT" : (sql+=" UNION SELECT");
                // The venue column is named venue_category, not event_type_category, so column
                // names differ between parts of the UNION; SQLite takes names from the first
                // SELECT.
                sql+= " *, '' AS venue_category, '' AS catOrder FROM NoteFavorites WHERE type  IS 'venue' AND serial = "+venueSerial + whereNote;
            }
            instances.close();
        }
        noteSerials.close();

        // don't return all rows if we didn't find any note serials
        if (TextUtils.isEmpty(sql)) {
            sql = "SELECT * FROM NoteFavorites WHERE 1 = 0";
        } else {
            // Sorts by type, then category order, then rating ascending, then newest first.
            sql += " ORDER BY type, catOrder, rating, timestamp DESC";
        }

        return db.rawQuery(sql, null);
    }

    public static class NotesChangedEvent {}

    /**
     * Gets a loader for the events that have notes
     * @param context A Context to use
     * @param uuids passed on to the event query
     * @return SqlCursorLoader instance.
     */
    public static SqlCursorLoader getEventNotesLoader(Context context, String[] uuids) {
        return EventFavorites.getEventsByQuery(context, getNoteSerials("event"), uuids);
    }

    /**
     * Get a loader to fetch notes for attendees
     * @param context A context to use
     * @param attendeeUuids passed on to the attendee query
     * @return SqlCursorLoader instance
     */
    public static SqlCursorLoader getAttendeeNotesLoader(Context context, String[] attendeeUuids) {
        return Attendee.queryByDisplayTypes(context, getNoteSerials("attendee"), attendeeUuids);
    }

    /**
     * Get a loader to fetch notes for venues
     * @param context A context to use
     * @param venueUuids passed on to the venue query
     * @return SqlCursorLoader instance
     */
    public static SqlCursorLoader getVenueNotesLoader(Context context, String[] venueUuids) {
        return VenueSyncStore.getVenuesByQuery(context, getNoteSerials("venue"), venueUuids);
    }

    /**
     * Get a loader to fetch notes for session tracks
     * @param context A context to use
     * @param trackUuids passed on to the event type query
     * @return SqlCursorLoader instance.
     */
    public static SqlCursorLoader getEventTypeNotesLoader(Context context, String[] trackUuids) {
        return FavoritesStore.buildEventTypesQuery(context, getNoteSerials("event_type"), trackUuids);
    }

    public static void shareNotes(Activity context) {
        Cursor cur = buildNotesCursor(context, false, false);

        // Array sized from the cursor count, so every slot is filled by the loop below.
        NoteRecord[] notes = new NoteRecord[cur.getCount()];
        int i = 0;
        while (cur.moveToNext()) {
            NoteRecord record = new NoteRecord();
            record.type = cur.getString(cur.getColumnIndexOrThrow("type"));
            // serial is read with getInt, so values past the int range would be cut.
            record.serial = cur.getInt(cur.getColumnIndexOrThrow("serial"));
            record.rating = cur.getFloat(cur.getColumnIndexOrThrow("rating"));
            record.note = cur.getString(cur.getColumnIndexOrThrow("note"));
            notes[i++] = record;
        }
        cur.close();
        shareNoteRecords(context, notes);
    }

    /**
     * Builds a text summary of the notes and sends it by e-mail
     * @param activity the activity used for strings and sending
     * @param notes the notes that should be included
     */
    public static void shareNoteRecords(Activity activity, NoteRecord... notes) {
        // A null activity sends nothing.
        if (activity == null) {
            return;
        }

        String subject = activity.getString(StringRes.share_subject) + " " + activity.getString(StringRes.share_subject_suffix);

        StringBuilder body = new StringBuilder();
        // Each note becomes a block: name, event time for events, rating if positive, text if
        // present, then a blank line.
        for (NoteRecord n : notes) {
            DataObject model = ModelHelper.createModel(n.type, n.serial);
            body.append(model.name()).append("\n");
            if (model instanceof Event) {
                Event event = (Event) model;
                body.append(event.getDisplayTime()).append("\n");
            }
            if (n.rating > 0) {
                body.append(activity.getString(StringRes.note_rating_label)).append(" ").append(n.rating).append("\n");
            }
            if (!TextUtils.isEmpty(n.note)) {
                body.append(activity.getString(StringRes.note_text_label)).append(" ").append(n.note).append("\n");
            }
            body.append("\n");
        }
        AppUtil.sendEmail(activity, null, subject, body.toString(), null, null);
    }

    /**
     * A null or empty profile id becomes "", so queries still bind a non-null value.
     */
    private static String getProfileId() {
        String pid = ProductCore.getInstance().getComponent(AppInfoProvider.class).getAppInfo().getPid();
        return TextUtils.isEmpty(pid) ? "" : pid;
    }

}
