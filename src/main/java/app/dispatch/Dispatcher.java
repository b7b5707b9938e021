package app.dispatch;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import app.engagement.DatedEntry;
import app.engagement.EventDataTable;
import app.engagement.EventFavorites;
import app.util.DateUtil;

/**
 * Writes favourite changes into the user database: an event's state as a dated entry (its
 * EventFavorites row; the entry's sort index is the state, 0 none, 1 and above a rank or a
 * registration), and an attendee's. The source tells who knows of the change: 0 the user's own,
 * which the next favourites sync sends; 1 the server's sync, already synchronised; 2 a
 * registration's result, which the registration service holds (the second sync flag).
 */
public class Dispatcher {

    /** The same dispatcher: callers that hold a queue hand their entries to it. */
    public Dispatcher getQueue() {
        return this;
    }

    /** A change the server's registrations give. */
    public void dispatch(DatedEntry<? extends DataObject> entry) {
        dispatch(entry, 1, null);
    }

    /** The registrations that the server holds, each as dispatch(entry). */
    public void dispatch(List<? extends DatedEntry<? extends DataObject>> entries) {
        for (DatedEntry<? extends DataObject> entry : entries) {
            dispatch(entry);
        }
    }

    public void enqueue(DatedEntry<? extends DataObject> entry, int source, Runnable done) {
        dispatch(entry, source, done);
    }

    @SuppressWarnings("unchecked")
    public void dispatch(DatedEntry<? extends DataObject> entry, int source, Runnable done) {
        if (entry.item instanceof Event) {
            queueEventFavorite((DatedEntry<Event>) entry, source, done);
        } else if (done != null) {
            done.run();
        }
    }

    public void queueEventFavorite(DatedEntry<Event> entry, int source, Runnable done) {
        ContentValues values = new ContentValues();
        values.put("active", entry.sortIndex);
        values.put("timestamp", DateUtil.formatUtcDateTime(entry.date));
        values.put("synchronised", source == 1 ? 1 : 0);
        values.put("synchronised_ext", source == 2 ? 1 : 0);
        long serial = entry.item.getSerial();
        if (update("EventFavorites", values, serial) == 0) {
            values.put("title", entry.item.name());
            insert("EventFavorites", values, serial);
        }
        EventFavorites.updateFeedbackState(serial, entry.sortIndex > 0);
        if (done != null) {
            done.run();
        }
    }

    /**
     * An attendee's state: synced is the sync flag the row takes (1 when the server sent it), to
     * the state; a missing timestamp is now.
     */
    public void queueAttendeeFavorite(long attendeeSerial, int synced, int to, String timestamp, int action) {
        ContentValues values = new ContentValues();
        values.put("active", to);
        values.put("timestamp", timestamp != null ? timestamp : DateUtil.formatUtcDateTime(new java.util.Date()));
        values.put("synchronised", synced);
        values.put("synchronised_ext", 0);
        if (update("AttendeeFavorites", values, attendeeSerial) == 0) {
            insert("AttendeeFavorites", values, attendeeSerial);
        }
    }

    private static int update(String table, ContentValues values, long serial) {
        return database().update(table, values, "serial = ? AND pid = ?",
                new String[]{String.valueOf(serial), profileId()});
    }

    private static void insert(String table, ContentValues values, long serial) {
        values.put("serial", serial);
        values.put("pid", profileId());
        database().insert(table, null, values);
    }

    private static SQLiteDatabase database() {
        return EventDataTable.openDatabase();
    }

    private static String profileId() {
        String result = ProductCore.getInstance().getComponent(AppInfoProvider.class).getAppInfo().getProfileId();
        return TextUtils.isEmpty(result) ? "" : result;
    }
}
