/*
 * Orders ZonedDateTime values with nulls first, then by ZonedDateTime.compareTo, which compares
 * the instant first and then the local date-time, so equal instants in different zones are not
 * equal here.
 */
package app.comparators;

import java.time.ZonedDateTime;

import java.util.Comparator;

public class ZonedDateTimeComparator implements Comparator<ZonedDateTime> {

    @Override
    public int compare(ZonedDateTime o1, ZonedDateTime o2) {
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        }

        return o1.compareTo(o2);
    }

}
