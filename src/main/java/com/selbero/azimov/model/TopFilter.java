package com.selbero.azimov.model;

import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import res.ColorRes;
import app.res2.StringRes;
import app.util.AppLog;
import app.util.SqliteDB;

import net.sqlcipher.SQLException;

/**
 * Top filter group backed by the 'top_filter' table.
 * TopFilter with serial -1 is used as the "All" or default no filter item.
 */
public class TopFilter extends DataObject {


    public TopFilter(long serial) {
        super(serial);
    }

    /**
     * Return the filter names, with the localized 'All' entry prepended if requested.
     *
     * @param withAll    prepend the 'All' entry
     * @param table      table to read
     * @param whereQuery clause appended to the query
     * @return names, or null on error
     */
    public static String[] getTopFilterNames(boolean withAll, String table, String whereQuery) {

        // Closed in finally so the cursor is released on both the return and the null error path.
        Cursor query = null;
        try {
            String[] result;
            // Table and clause are concatenated into the SQL text unescaped, so callers must pass
            // fixed SQL fragments only.
            query = DatabaseAccess.getDatabaseWrapper()
                    .rawQuery("SELECT name, serial FROM " + table + " " + whereQuery);
            // The cursor position is zero-based, so shifting by one keeps index 0 for the 'All'
            // entry; with 3 rows the array has 4 slots.
            if( withAll ) {
                result = new String[query.getCount() + 1];
                result[0] = Controller.getAppContext().getString(StringRes.resIdAll);
                while( query.moveToNext() ) {
                    result[query.getPosition() + 1] = query.getString(0);
                }
            }
            else {
                result = new String[query.getCount()];
                while( query.moveToNext() ) {
                    result[query.getPosition()] = query.getString(0);
                }
            }
            return result;
        }
        catch( Throwable e ) {
            // Any failure, including a bad table name or where clause, returns null rather than a
            // partial array.
            AppLog.debug("TopFilter.getTopFilterNames(context, " + withAll + ")", e.toString());
            return null;
        }
        finally {
            if( query != null ) {
                query.close();
            }
        }

    }

    /**
     * Return an array containing the names of available top filters.
     *
     * @param withAll use a localize onscreen name for "all" filter,
     *                if false just return the actual groups in the db
     */
    public static String[] queryNames(boolean withAll) {
        return getTopFilterNames(withAll, "top_filter", "ORDER BY sort_order");
    }

    /**
     * @param withAll if false, return just the actual groups in the db
     * @return The full list of all top filter serials in sorted order (order by sort-order)
     */
    public static long[] getTopFilterSerials(boolean withAll) {
        return querySerials(withAll, "top_filter");
    }

    /**
     * Run the query
     *
     * @param withAll prepend -1 for the 'All' entry
     * @param table   table to read
     * @return the serials ordered by sort_order
     */
    public static long[] querySerials(boolean withAll, String table) {
        // Starts empty so a failed query returns a zero-length array instead of null, unlike
        // getTopFilterNames.
        long[] result = new long[0];
        Cursor query = null;
        try {
            // Ordered by sort_order like queryNames, so serials line up index-for-index with the
            // names array when withAll matches.
            String sql = "SELECT name, serial FROM " + table + " ORDER BY sort_order";
            query = DatabaseAccess.getDatabaseWrapper().rawQuery(sql);
            if( withAll ) {
                result = new long[query.getCount() + 1];
                // -1 matches the serial that TopFilter treats as the 'All' entry in getColorValue
                // and name.
                result[0] = -1L;
                while( query.moveToNext() ) {
                    // Serials are read with getInt, so values beyond the int range would be
                    // truncated before widening to long.
                    result[query.getPosition() + 1] = query.getInt(1);
                }
            }
            else {
                result = new long[query.getCount()];
                while( query.moveToNext() ) {
                    result[query.getPosition()] = query.getInt(1);
                }
            }
        }
        catch( Throwable e ) {
            AppLog.debug("TopFilter.getTopFilterSerials(" + withAll + ")", e.toString());
        }
        finally {
            if( query != null ) {
                query.close();
            }
        }
        return result;
    }

    /**
     * @return true if no top filters ({@link #countTopFilters()} == 0)
     */
    public static boolean isEmpty() {
        return countTopFilters() == 0;
    }

    /**
     * @return the top filter count (stored in cache preferences)
     */
    public static int countTopFilters() {
        // The count is cached under this key; later table changes are not seen until the cache
        // entry is refreshed.
        return CachePrefs.getOrComputeInt("topfilter_count", new CachePrefs.ValueFactory() {
            @Override
            public int run() {
                return DataObject.getDoublePref("SELECT COUNT(*) FROM top_filter", 0.0D).intValue();
            }
        });

    }

    private String color = "";

    /**
     * @return the color, white (-1) if missing or invalid
     */
    public int getColorValue() {
        // The 'All' entry has no database row, so its color comes from the theme resource, falling
        // back to white.
        if( serial == -1L ) {
            // see if default color changed
            Integer fromRes = ThemeResources.ColorBuilder.create(Controller.getAppContext())
                    .withDefaultRes(ColorRes.topFilterDefault)
                    .getColor();
            if( fromRes != null ) {
                return fromRes;
            }
            return Color.WHITE;
        }

        ensureLoaded();
        if( !TextUtils.isEmpty(color) ) {
            try {
                // Accepts the formats Color.parseColor understands, such as "#RRGGBB"; anything
                // else is logged and white is returned.
                return Color.parseColor(color);
            }
            catch( IllegalArgumentException e ) {
                // the stored color string could not be parsed
                AppLog.errorWithThrowable("TopFilter", "INVALID color = " + color, e);
            }
        }
        return Color.WHITE;
    }

    @Override
    public String name() {
        // The 'All' entry has no stored name, so the localized 'All' string is used.
        if( serial == -1L ) {
            // default to all translation
            return Controller.getAppContext().getString(StringRes.resIdAll);
        }
        return super.name();
    }

    static protected DataObject.EntityCursorReader loader
            = new DataObject.EntityCursorReader("SELECT name, picture_url, picture_thumb_url,color FROM top_filter WHERE serial = ?1") {
        @Override
        protected void fillFromCursor(DataObject b, Cursor c) throws SQLException {
            TopFilter tf = (TopFilter) b;
            tf.name = SqliteDB.getStringOrDefault(c, 0, null);
            tf.primaryText = SqliteDB.getStringOrDefault(c, 1, null);
            tf.secondaryText = SqliteDB.getStringOrDefault(c, 2, null);
            // Defaults to an empty string so getColorValue treats a null column as missing and
            // returns white.
            tf.color = SqliteDB.getStringOrDefault(c, 3, "");
        }
    };

    @Override
    protected void load() {
        loader.hydrate(this);
    }

    @Override
    public String getTableName() {
        return "top_filter";
    }


}
