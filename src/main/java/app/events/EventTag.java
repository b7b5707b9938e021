/*
 * A tag, identified by its serial, that shows in a selectable list. Its name is read lazily from
 * the tag table of the attendee database the first time any getter or setEnabled() runs, and
 * equals() and hashCode() use only the serial. The selected flag lives only in memory.
 */
package app.events;

import android.database.Cursor;

import app.database.attendee.AttendeeDatabaseHolder;
import app.ui.details.NamedItem;

import net.sqlcipher.database.SQLiteDatabase;

public class EventTag implements NamedItem {

    private static final String[] TAG_COLUMNS = new String[]{
            "serial",
            "tag"
    };

    private String serial;
    private String tagName = "";
    private boolean selected;
    private boolean loaded;

    public EventTag(String serial) {
        this.serial = serial;
    }

    /**
     * The serial is kept as given. If there is no database or no matching row the name stays
     * empty, and the loaded flag keeps ensureLoaded() from querying again.
     */
    private void queryTag(String whereClause, String[] values) {
        SQLiteDatabase db = AttendeeDatabaseHolder.getCurrentDatabase();
        if (db == null) {
            return;
        }
        try (Cursor cursor = db.query("tag",
                TAG_COLUMNS,
                whereClause,
                values,
                null,
                null,
                null
        )) {
            if (cursor.moveToNext()) {
                // When a row is found, the stored serial replaces the one given, which also
                // changes what equals() and hashCode() compare.
                this.tagName = cursor.getString(1);
                this.serial = cursor.getString(0);
            }
        }
    }

    private void ensureLoaded() {
        // A serial of "-1" is never looked up, so such a tag keeps an empty name.
        if (!this.serial.equals("-1") && !this.loaded) {
            this.loaded = true;
            queryTag("serial = ?", new String[]{this.serial});
        }
    }

    @Override
    public boolean isEnabled() {
        ensureLoaded();
        return selected;
    }

    @Override
    public String getValue() {
        ensureLoaded();
        return serial;
    }

    @Override
    public void setEnabled(boolean enabled) {
        ensureLoaded();
        this.selected = enabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never compares equal to an
        // EventTag.
        if (obj == null || EventTag.class != obj.getClass()) {
            return false;
        }
        EventTag other = (EventTag) obj;
        if (!this.serial.equals(other.serial)) {
            return false;
        }
        return true;
    }

    @Override
    public String getName() {
        ensureLoaded();
        return tagName;
    }

    @Override
    public int hashCode() {
        return this.serial.hashCode();
    }

    @Override
    public String toString() {
        ensureLoaded();
        return tagName;
    }
}
