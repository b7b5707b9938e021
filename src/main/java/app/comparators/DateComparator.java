/*
 * Orders Date values in ascending order with nulls first: two nulls compare equal, a lone null
 * sorts before any date, and two dates use Date.compareTo.
 */
package app.comparators;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<Date> {

    @Override
    public int compare(Date o1, Date o2) {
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
