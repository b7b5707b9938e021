/*
 * A CursorLoader that queries an SQLCipher database directly instead of a content provider. The
 * constructors select one of two modes: a raw SQL string with selection args, or a table query
 * built from the superclass's projection, selection and sort order. loadInBackground queries only
 * an open database, fills the cursor window, and registers a ForceLoadContentObserver so that a
 * content change on the cursor triggers a reload.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.selbero.azimov.model.DatabaseAccess;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Cursor loader for loading data when a raw sql query is required.
 */
public class SqlCursorLoader extends CursorLoader {

    private String rawSql;
    private String table;

    private SQLiteDatabase database;
    private boolean distinct;
    private Loader<Cursor>.ForceLoadContentObserver observer;
    private String sortOrder;

    @Deprecated
    public SqlCursorLoader(Context context, SqlQuery query) {
        this(context, DatabaseAccess.getDatabaseWrapper(), query.getSql(), query.getArgs());
    }

    public static SqlCursorLoader createEmpty(Context context) {
        SqlQuery sqlQuery = new SqlQuery();
        // "WHERE 0" is always false, so this gives an empty cursor that still has the _id column
        // cursor adapters require.
        sqlQuery.append("SELECT 1 AS _id WHERE 0");
        return new SqlCursorLoader(context, sqlQuery);
    }

    public SqlCursorLoader(Context context, SqlQuery query, SQLiteDatabase database) {
        this(context, database, query.getSql(), query.getArgs());
    }

    public SqlCursorLoader(Context context, SQLiteDatabase database, String rawSql, String[] args) {
        super(context);
        this.observer = new ForceLoadContentObserver();
        this.rawSql = rawSql;
        this.database = database;

        setSelectionArgs(args);
    }

    /**
     * A null wrapper leaves database null, so loadInBackground returns null.
     */
    private SqlCursorLoader(Context context, SqliteDB database, String rawSql, String[] args) {
        super(context);

        if (database != null) {
            this.database = database.getDatabase();
        }

        this.observer = new ForceLoadContentObserver();
        this.rawSql = rawSql;

        setSelectionArgs(args);
    }

    public SqlCursorLoader(
            Context context, SQLiteDatabase db, String table,
            String[] columns,
            String selection, String[] selectionArgs,
            String sortOrder
    ) {
        // The content URI is null; the table is kept in a field and rawSql stays null, which
        // selects the table query in loadInBackground.
        super(context, null, columns, selection, selectionArgs, sortOrder);

        this.database = db;
        this.observer = new ForceLoadContentObserver();
        this.table = table;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;

        if (database != null && database.isOpen()) {

            // Raw-query errors are logged and yield a null cursor; the table query below has no
            // try, so its exceptions propagate to the loader.
            if (rawSql != null) {
                try {
                    cursor = database.rawQuery(rawSql, getSelectionArgs());
                } catch (Exception ex) {
                    AppLog.errorWithThrowable("SqlCursorLoader", "SQL ERROR", ex);
                }
            }
            else {
                cursor = database.query(distinct, table, getProjection(), getSelection(), getSelectionArgs(), null, null, getSortOrder(), sortOrder);
            }

            if (cursor != null) {
                // Ensure the cursor window is filled
                cursor.getCount();
                // The observer forces a reload whenever the cursor reports a content change.
                cursor.registerContentObserver(observer);
            }
        }

        return cursor;
    }


}
