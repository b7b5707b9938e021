/*
 * Closes a cursor while tolerating null or already-closed ones, and joins an enum set into a
 * comma-separated string of each value's toString.
 */
package app.util;

import android.database.Cursor;

import java.util.EnumSet;
import java.util.Iterator;

public class CursorUtil {
    public static void closeQuietly(Cursor c) {
        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
    }
    public static String joinEnums(EnumSet<?> enums) {
        StringBuilder sb = new StringBuilder();
        Iterator<?> i = enums.iterator();
        while (i.hasNext()) {
            // A comma is added only before the second and later items, so {A, B} gives "A,B" and
            // an empty set gives "".
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(""+i.next());
        }
        return sb.toString();
    }
}
