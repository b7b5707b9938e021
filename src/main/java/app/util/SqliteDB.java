package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.CachePrefs;
import com.selbero.azimov.model.DatabaseAccess;

import ioutil.Closeables;

import java.util.Date;
import java.util.Objects;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

@SuppressWarnings({"unused", "SameParameterValue", "WeakerAccess"})
public class SqliteDB {

    private static final String TAG = "com.selbero.azimov.util.SqliteDB";
    private SQLiteDatabase database;
    // Nothing in this class sets this to true, so finalize never closes the database unless
    // another code path changes the flag.
    private boolean closeOnFinalize = false;

    private SqliteDB() {
        // The SQLCipher native libraries must be loaded before any database call, so the public
        // constructor chains to this one before storing the database.
        SQLiteDatabase.loadLibs(Controller.getAppContext());
    }

    public static String formatDate(Date date) {
        return DateUtil.formatUtcDateTime(date);
    }

    /**
     * Reads a date from the given column. Values with a 'T' separator at index 10 are parsed as
     * ISO date-times, anything else as plain dates. Returns null if the column is NULL.
     */
    public static Date getDate(Cursor cursor, int i) {
        if (cursor.isNull(i)) {
            return null;
        }
        String value = cursor.getString(i);
        // The length guard keeps charAt(10) in range, and 'T' at index 10 marks an ISO date-time
        // such as "2020-01-02T03:04:05". A plain "2020-01-02" is only 10 characters long, so it
        // falls through to parseUtcDateTime.
        if (value.length() > 11 && value.charAt(10) == 'T') {
            return DateUtil.parseIso8601(value);
        }
        return DateUtil.parseUtcDateTime(value);
    }

    /**
     * Reads a Double from the given column, or null if the column is NULL.
     */
    public static Double getDouble(Cursor cursor, int i) {
        // cursor.getDouble returns 0.0 for NULL, so the explicit isNull check is what keeps NULL
        // distinct from zero.
        return cursor.isNull(i) ? null : Double.valueOf(cursor.getDouble(i));
    }

    /**
     * Builds a comma separated list of {@code count} question mark placeholders.
     */
    public static String makePlaceholders(int count) {
        StringBuilder builder = new StringBuilder();
        // With a count of 3 this yields "?,?,?". A count of zero or a negative count yields an
        // empty string, which makes "IN ()" invalid SQL in the caller.
        for (int i = 0; i < count; i++) {
            if (builder.length() == 0) {
                builder.append("?");
            } else {
                builder.append(",?");
            }
        }
        return builder.toString();
    }

    /**
     * Queries a single column from a single row for a single result from a query and returns it as an
     * Integer instance.
     * <p/>
     * Will return the given default value if the query does not return any results or fails.
     * Will also close the cursor.
     */
    public Integer getInteger(
            String table,
            String fieldName,
            String where,
            String[] args,
            String grpby,
            String having,
            String orderby,
            Integer defVal) {

        Cursor cur = null;
        Integer value;

        try {
            cur = query(table, new String[]{fieldName}, where, args, grpby, having, orderby);

            if (cur.moveToFirst()) {

                // getInt does not report NULL, so a NULL in the first row comes back as 0, not as
                // defVal.
                value = cur.getInt(0);

            } else {

                value = defVal;
            }

        } catch (Throwable t) {

            value = defVal;

            // Any failure, including a missing table or a closed database, is swallowed and yields
            // defVal without logging.
            return value;

        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return value;
    }

    /**
     * Same as getInteger, for long values.
     */
    public long getLong(
            String table,
            String fieldName,
            String where,
            String[] args,
            String grpby,
            String having,
            String orderby,
            long defVal) {

        // Seeded with defVal so that both an empty result and a thrown exception return it.
        // try-with-resources closes the cursor on either path.
        long value = defVal;

        try (Cursor cur = query(table, new String[]{fieldName}, where, args, grpby, having, orderby)) {

            if (cur.moveToFirst()) {

                value = cur.getLong(0);

            }
        } catch (Throwable ignored) {
        }

        return value;
    }


    /**
     * Queries a single column from a single row for a single result from a query and returns it as a byte[]
     * <p/>
     * Will return null if query does not return any results or if the value in the first row, of the
     * first column, of the returned cursor is null. Will also close the cursor.
     */
    public byte[] getBlob(String table, String fieldName, String where, String[] args, String grpby, String having, String orderby) {
        Cursor cur = null;
        byte[] value = null;

        try {
            cur = query(table, new String[]{fieldName}, where, args, grpby, having, orderby);

            if (cur.moveToFirst()) {
                value = cur.getBlob(0);
            }
        } catch (Throwable ignored) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return value;
    }

    /**
     * Queries a single column from a single row for a single result from a query and returns it as a String
     * instance.
     * <p/>
     * Will return the given default value if the query does not return any results or fails.
     * Will also close the cursor.
     */
    public String getStringOr(
            String table,
            String fieldName,
            String where,
            String[] args,
            String grpby,
            String having,
            String orderby,
            String defVal) {
        String value;

        try (Cursor cur = query(table, new String[]{fieldName}, where, args, grpby, having, orderby)) {
            if (cur.moveToFirst()) {
                // A NULL in the first row returns null here, not defVal; defVal is used only when
                // there is no row or the query fails.
                value = cur.getString(0);
            } else {
                value = defVal;

            }
        } catch (Throwable t) {
            return defVal;
        }

        return value;
    }

    /**
     * Runs the query and returns the first column of the first row as a String, or null.
     * <p>
     * The cursor is closed here.
     */
    public String getString(String sql) {
        String result = null;
        Cursor c = null;
        try {
            c = rawQuery(sql);
            if (c.moveToFirst()) {
                result = c.getString(0);
            }
        } catch (Throwable t) {
            AppLog.debugWithError(TAG, "getString", t);
        } finally {
            Closeables.closeQuietly(c);
        }
        return result;
    }

    /**
     * Same functionality as getString(String), but extracts SQL and arguments from the SqlQuery
     * object, given as parameter.
     * Use this method when you have a string argument to your query.
     * <p/>
     * The cursor is closed here.
     */
    public String getStringFor(SqlQuery query) {
        Cursor c = null;
        String result = null;
        try {
            c = rawQueryFrom(query);
            if (c.moveToFirst()) {
                result = c.getString(0);
            }
        } catch (Throwable t) {
            AppLog.debugWithError(TAG, "getString", t);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Convenience method. Runs the query and returns the result as a Double.
     * NB. Only works when the query returns one row (a row you can move to the first of).
     * <p>
     * The cursor is closed here.
     *
     * @param query the SQL query
     * @return result as a Double
     */
    public Double getDoubleValue(String query) {
        Cursor c = null;
        Double result = null;
        try {
            c = rawQuery(query);
            if (c.moveToFirst()) {
                result = getDouble(c, 0);
            }
        } catch (Throwable t) {
            AppLog.debugWithError(TAG, "get_double", t);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Runs the query like this <code>SELECT count(*) FROM table</code>
     * <p/>
     * The cursor is closed here.
     *
     * @param table the table to count
     * @return int
     */
    public int count(String table) {

        int result = 0;
        // The table name is concatenated into the SQL, not bound, so it must be a trusted
        // identifier. Failures are logged and counted as 0.
        try (Cursor c = rawQuery("SELECT COUNT(*) FROM " + table)) {
            if (c.moveToFirst()) {
                result = c.getInt(0);
            }
        } catch (Throwable t) {
            AppLog.errorWithThrowable(TAG, "count: " + table, t);
        }
        return result;
    }

    /**
     * Returns the value of the ith column of the current row as an <code>int</code>.
     *
     * <p>
     * Falls back to parsing the column as a string; returns zero if the column is NULL or
     * cannot be parsed.
     *
     * @param i the column index first column is column 0
     * @return the value of the column
     */
    public static int getIntSafe(Cursor cursor, int i) {
        int result = 0;
        if (!cursor.isNull(i)) {
            try {
                // getInt can throw for a value it cannot convert. The fallback then parses the
                // text, so for example "42" stored as text gives 42 and "4.2" gives 0.
                result = cursor.getInt(i);
            } catch (SQLiteException ignored) {
                try {
                    String tmp = cursor.getString(i);
                    if (tmp != null) {
                        result = Integer.parseInt(tmp);
                    }
                } catch (NumberFormatException ignored2) {
                }
            }
        }
        return result;
    }

    public static String getStringOrDefault(Cursor cursor, int i, String defResult) {
        // Both NULL and the empty string fall back to defResult.
        String result = cursor.getString(i);
        if (result == null || result.equals("")) {
            result = defResult;
        }
        return result;
    }

    /**
     * Check if table exists in database
     *
     * @param db        - database
     * @param tableName - table name to check
     * @return true if table exists
     */
    public static boolean tableExists(SqliteDB db, String tableName) {
        boolean result = false;
        // The cursor is not closed if getCount throws, and exceptions from rawQueryArgs propagate
        // to the caller.
        Cursor c = db.rawQueryArgs("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[]{tableName});
        if (c != null) {
            // get the count of rows for the table
            int tablesCount = c.getCount();
            result = tablesCount > 0;
            c.close();
        }
        return result;
    }

    /**
     * Check if table exists in database, caching the result.
     *
     * @param db        - database
     * @param tableName - table name to check
     * @return true if table exists
     */
    @Deprecated
    public static boolean tableExistsCached(SqliteDB db, String tableName) {
        final String key = "tableExists_" + tableName;
        final CachePrefs prefs = CachePrefs.getInstance();

        boolean result = false;
        if (db != null) {
            // The cached answer is never invalidated, so a table created or dropped after the
            // first check keeps its old answer. A null db returns false without caching.
            if (prefs.contains(key)) {
                result = prefs.getBoolean(key, false);
            } else {
                Cursor c = db.rawQueryArgs("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[]{tableName});
                if (c != null) {
                    // get the count of rows for the table
                    int tablesCount = c.getCount();
                    result = tablesCount > 0;
                    c.close();
                }
                prefs.putBoolean(key, result);
            }
        }

        return result;
    }

    private void checkOpen() {
        Objects.requireNonNull(database, "SqliteDB does not have a database");
    }

    /**
     * Simple check for field exists on given database.
     *
     * @param db        - database
     * @param tableName - table name to check
     * @param fieldName - field that must exist
     * @return {@code true} if the field exists on database, {@code false} otherwise
     */
    public static boolean fieldExistsOn(SqliteDB db, String tableName,
                                        String fieldName) {
        final String key = "fieldExists_" + tableName + "." + fieldName;
        final CachePrefs prefs = CachePrefs.getInstance();

        boolean exists;
        if (prefs.contains(key)) {
            exists = prefs.getBoolean(key, false);
        } else {
            // Probes the column by running a query. Any exception, such as "no such column", means
            // the field is absent for this call; only a found field is cached permanently under a
            // key built from the table and field names.
            final String sql = "SELECT " + fieldName + " FROM " + tableName + " LIMIT 0,1";
            exists = false;
            try {
                Cursor c = db.rawQuery(sql);
                // This is set as soon as the query compiles, before the cursor is closed, so a
                // close failure still counts as existing.
                exists = true;
                if (c != null) {
                    c.close();
                }
            } catch (Exception ignored) {
            }
            if (exists) {
                prefs.putBoolean(key, true);
            }
        }

        return exists;
    }

    /**
     * If 'returnField' exists in the table, return 'field',
     * otherwise return 'nullField' aliased as 'returnField'.
     */
    public static String fieldOrAlias(String tableName, String returnField, String nullField, String field) {
        // The leading space lets the fragment be appended directly after a preceding SQL token.
        if (SqliteDB.fieldExists(tableName, returnField)) return " " + field;
        return " " + nullField + " AS " + returnField;
    }

    /**
     * Checks whether the field exists on the database used for general DB access.
     */
    public static boolean fieldExists(String tableName, String fieldName) {
        return fieldExistsOn(DatabaseAccess.getDatabaseWrapper(), tableName, fieldName);
    }

    public SqliteDB(SQLiteDatabase database) {
        this();
        this.database = database;
    }

    /**
     * Wraps a call of SQLiteDatabase.execSQL().
     *
     * @see SQLiteDatabase#execSQL(String)
     */
    public void execSql(String sql) {
        checkOpen();
        database.execSQL(sql);
    }

    /**
     * Wraps a call of SQLiteDatabase.beginTransaction().
     *
     * @see SQLiteDatabase#beginTransaction()
     */
    public void beginTransaction() {
        checkOpen();
        database.beginTransaction();
    }

    /**
     * Wraps a call of SQLiteDatabase.setTransactionSuccessful().
     *
     * @see SQLiteDatabase#setTransactionSuccessful()
     */
    public void markTransactionSuccessful() {
        checkOpen();
        database.setTransactionSuccessful();
    }

    /**
     * Wraps a call of SQLiteDatabase.endTransaction().
     *
     * @see SQLiteDatabase#endTransaction()
     */
    public void endTransaction() {
        checkOpen();
        database.endTransaction();
    }

    /**
     * Wraps a call of SQLiteDatabase.compileStatement().
     *
     * @see SQLiteDatabase#compileStatement(String)
     */
    public SQLiteStatement compileStatement(String sql) throws SQLException {
        // Unlike the other wrappers this skips checkOpen, so a missing database surfaces as a
        // NullPointerException from the call itself.
        return database.compileStatement(sql);
    }

    /**
     * Wraps a call of SQLiteDatabase.rawQuery().
     *
     * @see SQLiteDatabase#rawQuery(String, String[])
     */
    public Cursor rawQuery(String sql) throws SQLException {
        checkOpen();
        return database.rawQuery(sql, null);
    }

    /**
     * Wraps a call of SQLiteDatabase.rawQuery().
     *
     * @see SQLiteDatabase#rawQuery(String, String[])
     */
    public Cursor rawQueryArgs(String sql, String[] selectionArgs) throws SQLException {
        checkOpen();
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * Same functionality as rawQuery(String), but extracts SQL and arguments from the SqlQuery
     * object, given as parameter.
     * Use this method when your query uses question mark arguments.
     *
     * @see SQLiteDatabase#rawQuery(String, String[])
     */
    public Cursor rawQueryFrom(SqlQuery query) {
        checkOpen();
        return database.rawQuery(query.getSql(), query.getArgs());
    }

    /**
     * Wraps a call of SQLiteDatabase.query().
     *
     * @see SQLiteDatabase#query(String, String[], String, String[], String, String, String)
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        checkOpen();
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // finalize runs at an unpredictable time or not at all, so it cannot be relied on to close
        // the database.
        if (closeOnFinalize) {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

}
