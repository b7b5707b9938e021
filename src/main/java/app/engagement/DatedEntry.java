/*
 * Pairs a data object with a date, falling back to the current time when the given date is null,
 * and a sort index.
 */
package app.engagement;

import com.selbero.azimov.model.DataObject;

import java.util.Date;

public class DatedEntry<T extends DataObject> {
    public final T item;
    public final Date date;
    public final int sortIndex;

    public DatedEntry(Date date, T item, int sortIndex) {
        this.date = date == null ? new Date() : date;
        this.item = item;
        this.sortIndex = sortIndex;
    }
}
