package app.sync;

import app.dispatch.Dispatcher;
import app.engagement.DatedEntry;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.Venue;

/**
 * The data objects of a favourites sync by category: a local serial's original serial (the id
 * the server knows) and back, and the favourite states the sync writes, through the sync's
 * Dispatcher.
 */
public class FavoriteObjectService {

    private final Dispatcher writer;

    public FavoriteObjectService(Dispatcher writer) {
        this.writer = writer;
    }

    /** The original serial of the category's object with this serial; null or empty when none. */
    public String findOriginalSerial(FavoriteSyncApi.SyncCategory category, long serial) {
        switch (category) {
            case event:
                return new Event(serial).getOriginalSerial();
            case index:
                return new EventType(serial).getOriginalSerial();
            case venue:
                return new Venue(serial).getOriginalSerial();
            case attendee:
                return new Attendee(serial).getOriginalSerial();
            default:
                return null;
        }
    }

    /** The serial of the category's object with this original serial; -1 when none. */
    public long findSerialById(FavoriteSyncApi.SyncCategory category, String originalSerial) {
        String table = category == FavoriteSyncApi.SyncCategory.index ? "event_type" : category.name();
        return DataObject.findSerialByOriginal(table, originalSerial);
    }

    /** An event's favourite state; source as Dispatcher takes it. */
    public void saveEventFavorite(DatedEntry<Event> entry, int source, Runnable done) {
        writer.queueEventFavorite(entry, source, done);
    }

    /** An attendee's favourite state, as Dispatcher.queueAttendeeFavorite keeps it. */
    public void saveAttendee(long serial, int synced, int active, String timestamp, int action) {
        writer.queueAttendeeFavorite(serial, synced, active, timestamp, action);
    }
}
