/*
 * Manages favorite events in the EventFavorites table for the current profile, and connects
 * favoriting to feedback answers and event data read through DatabaseAccess. Reads filter by pid
 * and treat active as a rank, with either any nonzero value or any value of 1 or more counted as a
 * favorite depending on the query. cycleFavoriteState does not write the table itself; it wraps
 * the new rank with the current date in a DatedEntry and hands it to the Dispatcher.
 * updateFeedbackState turns a favorite change into a neutral or cleared feedback answer when
 * configured, and getFavoriteEvents and getRelatedEventSerials combine the favorite list with the
 * event and event link tables.
 */
package app.engagement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.CoreModel;
import com.selbero.azimov.model.DatabaseAccess;
import com.selbero.azimov.model.Event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import app.bus.EventBus;
import app.config.AppConfig;
import app.dispatch.Dispatcher;
import app.events.RankedFavoritePresenter;

import app.util.AppLog;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

/**
 * Database helper class for managing favorite events.
 */
public class EventFavorites extends EventDataTable {
    private static final String TAG = "EventFavorites";

    /**
     * Sets only synchronised for the given row ids of this profile; synchronised_ext is left as it
     * is.
     */
    public static void markSynchronised(Collection<Integer> rowIds){
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);

        SQLiteDatabase db = openDatabase();
        db.update("EventFavorites", values,
                "_id IN (" + android.text.TextUtils.join(",", rowIds) +") AND pid = ?",
                new String[]{getProfileId()});
    }

    /**
     * Runs only when AppConfig enables adding favorites to feedback and the event's details screen
     * has a feedback section. A favorite stores the neutral answer, and an unfavorite saves an
     * empty answer, which FeedbackAnswer.save turns into a delete of the matching row. The answer
     * uses set id -1 and question serial -1 for type "e".
     */
    public static void updateFeedbackState(long eventSerial, boolean isFavorite) {
        if (!AppConfig.isFavoriteAddedToFeedback()) {
            return;
        }
        String eventSerialString = Long.toString(eventSerial);
        if (!hasFeedbackDetails(eventSerial)) {
            // Nothing to do without a feedback screen
            return;
        }

        String type = "e";
        String answer = FeedbackStore.getAnswer(eventSerialString, type);
        // The raw stored text is compared, so only the exact string ["1"], as written by
        // setAnswerPositive, matches.
        if (answer != null && answer.equals("[\"1\"]")) {
            // was already a positive answer, return immediately
            return;
        }

        FeedbackAnswer feedbackAnswer = new FeedbackAnswer(eventSerialString, "e", -1, -1);
        if (isFavorite) {
            // Neutral feedback vote creation
            feedbackAnswer.setAnswerNeutral();
        } else {
            // Clear feedback vote
            feedbackAnswer.setAnswers(null);
        }
        feedbackAnswer.save();

        // Trigger appropriate event
        EventBus.post(new FeedbackStore.FeedbackStrings());
        // Both bus events are posted only after the answer has been saved.
        EventBus.post(new FeedbackStore.FeedbackSql());
    }

    /**
     * Removes from the list the serials of events that are linked as a child of another event.
     */
    private static void removeChildEvents(List<Long> eventSerials)
    {
        // An empty list needs no query and would otherwise build an empty IN clause.
        if (eventSerials == null || eventSerials.isEmpty()){
            return;
        }

        try {
            // Every serial found as event_child in event_event_links is dropped. remove gets a
            // boxed Long here, so it removes by value, not by index.
            Cursor cursor = DatabaseAccess.getDatabaseWrapper().query("event_event_links", new String[]{"event_child"}, "event_child IN (" + TextUtils.join(",", eventSerials) + ")", null,
                    null, null, null);
            try {
                while (cursor.moveToNext()) {
                    eventSerials.remove(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so the list may be left unfiltered or partly
            // filtered.
            AppLog.errorWithThrowable(TAG, "removeChildEvents", e);
        }
    }

    /**
     * ?1 is a numbered parameter used three times, so the single argument binds the target serial
     * everywhere. Two ranges match when either starts inside the other: target 10:00-11:00 and
     * favorite 10:30-12:00 match through the second test, while a favorite ending exactly at 10:00
     * does not, because the stop comparisons are strict.
     */
    public static long[] getRelatedEventSerials(Event event, boolean registeredOnly) {
        String eventSerials = "(" + getSelectSql() + ")";
        // Favorite events other than the given one whose time range overlaps it
        String sql = "SELECT e.serial, " +
                "(SELECT time_start FROM event WHERE serial = ?1) AS target_time_start, " +
                "(SELECT time_stop FROM event WHERE serial = ?1) AS target_time_stop " +
                "FROM event AS e WHERE e.serial IS NOT ?1 \n" +
                " AND e.serial IN " + eventSerials;

        if(registeredOnly){
            // Narrows the result to events whose registration_requirement is above 0.
            sql += " AND e.registration_requirement > 0";
        }

        sql += " AND ((e.time_start <= target_time_start AND e.time_stop > target_time_start) OR " +
                "(target_time_start <= e.time_start AND target_time_stop > e.time_start))";

        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.getDatabaseWrapper().rawQueryArgs(sql, new String[]{String.valueOf(event.getSerial())});
            // The array is sized from the row count and filled in cursor order; it is empty when
            // nothing overlaps.
            long[] related = new long[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                related[index] = cursor.getLong(0);
                index++;
            }
            return related;
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Get a list of all favorited events.
     */
    public static List<Long> getFavoriteSerials() {
        // Any nonzero active value counts here, while getActiveEvents and isFavorite need active
        // >= 1, so a row with a negative active appears only in this list.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query("EventFavorites",
                new String[]{"serial"},
                "pid = ? AND active <> 0",
                new String[]{getProfileId()},
                null, null, null);
        List<Long> serials = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            serials.add(cursor.getLong(0));
        }
        cursor.close();
        return serials;
    }

    /**
     * Get an array of all active favorite events.
     */
    public static Event[] getActiveEvents() {
        SQLiteDatabase db = openDatabase();
        // Events are built from serials alone; a null cursor or no rows yields an empty array,
        // never null.
        Cursor cursor = db.query("EventFavorites",
                new String[]{"serial"},
                "pid = ? AND active>=1",
                new String[]{getProfileId()},
                null, null, null);
        Event[] events;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                events = new Event[cursor.getCount()];
                int offset = 0;
                while (cursor.moveToNext()) {
                    events[offset++] = new Event(cursor.getLong(0));
                }
            } else {
                events = new Event[0];
            }
            cursor.close();
        } else {
            events = new Event[0];
        }
        return events;
    }

    public static String getSelectSql() {
        return DbQueries.singleColumnValue("EventFavorites", "serial", "pid", "active");
    }

    private static String getProfileId() {
        String result = CoreModel.getInstance().getComponent(AppInfoProvider.class).getAppInfo().getProfileId();
        if (TextUtils.isEmpty(result)) {
            return "";
        } else {
            return result;
        }
    }

    /**
     * Load events for the given query and types.
     */
    public static SqlCursorLoader getEventsByQuery(Context context, String query, String[] types) {
        return Event.queryBySerialStringAndTypes(context, query, types);
    }

    /**
     * Get the list of all favorites, returned as a cursor.
     */
    public static SqlCursorLoader getFavoriteEvents(Context context, String[] types) {
        // The returned list is an ArrayList, which removeChildEvents needs because it removes in
        // place; child events are dropped only when AppConfig hides them.
        List<Long> serials = EventFavorites.getFavoriteSerials();
        if(!AppConfig.isFavoritesChildEventsShown()) {
            removeChildEvents(serials);
        }

        return Event.queryBySerialsAndTypes(context, serials, types);
    }

    /**
     * Returns the stored rank, or 0 when the row is missing or inactive.
     */
    public static int getActiveState(long serial) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query("EventFavorites", new String[]{
                        "active"},
                "serial = ? AND pid = ? AND active <> 0",
                new String[]{Long.toString(serial), getProfileId()}, null, null, null);
        int result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Fetch a list of unsynced favorites.
     */
    public static Cursor getUnsyncedFavorites() {
        // The caller must close the returned cursor; rows are returned whatever their active
        // value.
        SQLiteDatabase db = openDatabase();
        Cursor result = db.query("EventFavorites", new String[]{
                        "_id", "serial", "timestamp","active"
                },
                "pid = ? AND synchronised=0",
                new String[]{ getProfileId() },
                null, null, null);
        return result;
    }

    /**
     * Fetch a list of unsynced external favorites.
     */
    public static Cursor getUnsyncedExtFavorites() {
        // Filters on synchronised_ext, which markSynchronised in this class never sets.
        SQLiteDatabase db = openDatabase();
        Cursor result = db.query("EventFavorites", new String[]{
                        "_id", "serial", "timestamp","active"
                },
                "pid = ? AND synchronised_ext=0",
                new String[]{ getProfileId() },
                null, null, null);
        return result;
    }

    /**
     * Check whether the event's details display has a feedback section.
     */
    public static boolean hasFeedbackDetails(long serial) {
        // Matches a data extension whose table_name equals the event's details_display_type and
        // whose key belongs to a details_display entry with style feedback; any such row counts as
        // a feedback section. Arguments are added in placeholder order: the serial first, then the
        // style.
        SqlQuery query = new SqlQuery("SELECT de.serial");
        query.append(" FROM data_extensions de")
                .append(" JOIN event e ON e.serial=de.serial_ref")
                .append(" AND e.details_display_type=de.table_name")
                .append(" AND e.serial=?").addArg(String.valueOf(serial));
        query.append(" JOIN details_display dd ON dd.type=de.table_name ")
                .append(" AND dd.style=? ")
                .append(" AND dd.data_extension_key=de.key");
        query.addArg("feedback");
        Cursor cursor = DatabaseAccess.getDatabaseWrapper().rawQueryFrom(query);
        boolean hasDetails = false;
        if (cursor != null) {
            hasDetails = cursor.getCount() > 0;
            cursor.close();
        }
        return hasDetails;
    }

    /**
     * Check if an event is favorited.
     */
    public static boolean isFavorite(long serial) {
        // Only ranks of 1 or more count as a favorite.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query("EventFavorites",
                new String[]{"serial"},
                "serial = ? AND pid = ? AND active >= 1",
                new String[]{Long.toString(serial), getProfileId()},
                null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Wraps the next rank. For example, with a maximum of 3, rank 2 becomes 0 and rank 0 becomes
     * 1. The entry is queued even when the rank returns to 0, and the table is not written here.
     */
    public static int cycleFavoriteState(Event model, int rank) {
        int count = RankedFavoritePresenter.getMaxRank();
        int current = (rank + 1) % count;
        DatedEntry<Event> datedEvent = new DatedEntry<>(new Date(), model, current);
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.queueEventFavorite(datedEvent, 0, null);
        return current;
    }
}
