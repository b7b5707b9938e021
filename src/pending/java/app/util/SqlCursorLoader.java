package app.util;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.DatabaseAccess;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Cursor loader for loading data when a raw sql query is required.
 */
public class SqlCursorLoader extends c1.b_2 {

    private String rawSql;
    private String table;

    private SQLiteDatabase database;
    private boolean distinct;
    private c1.c_2<Cursor>.a_2 observer;
    private String sortOrder;

    @Deprecated
    public SqlCursorLoader(Context context, SqlQuery query) {
        this(context, DatabaseAccess.getDatabaseWrapper(), query.getSql(), query.getArgs());
    }

    public static SqlCursorLoader createEmpty(Context context) {
        SqlQuery sqlQuery = new SqlQuery();
        // The WHERE 0 clause makes the query return no rows, while the _id column still satisfies
        // cursor adapters.
        sqlQuery.append("SELECT 1 AS _id WHERE 0");
        return new SqlCursorLoader(context, sqlQuery);
    }

    public SqlCursorLoader(Context context, SqlQuery query, SQLiteDatabase database) {
        this(context, database, query.getSql(), query.getArgs());
    }

    public SqlCursorLoader(Context context, SQLiteDatabase database, String rawSql, String[] args) {
        super(context);
        // Every constructor creates an observer, because loadInBackground registers it on each
        // cursor it returns.
        this.observer = new c1.c_2.a_2();
        this.rawSql = rawSql;
        this.database = database;

        N(args);
    }

    /**
     * A null database leaves the field null, so the load returns a null cursor.
     */
    private SqlCursorLoader(Context context, SqliteDB database, String rawSql, String[] args) {
        super(context);

        if (database != null) {
            this.database = database.getDatabase();
        }

        this.observer = new c1.c_2.a_2();
        this.rawSql = rawSql;

        N(args);
    }

    public SqlCursorLoader(
            Context context, SQLiteDatabase db, String table,
            String[] columns,
            String selection, String[] selectionArgs,
            String sortOrder
    ) {
        super(context, null, columns, selection, selectionArgs, sortOrder);

        this.database = db;
        this.observer = new c1.c_2.a_2();
        this.table = table;
    }

    @Override
    public Cursor E() {
        Cursor cursor = null;

        // A closed or missing database yields null instead of throwing.
        if (database != null && database.isOpen()) {

            if (rawSql != null) {
                try {
                    // Raw SQL failures are logged and give a null cursor; the structured query
                    // below is not caught.
                    cursor = database.rawQuery(rawSql, K());
                } catch (Exception ex) {
                    AppLog.errorWithThrowable("SqlCursorLoader", "SQL ERROR", ex);
                }
            }
            else {
                cursor = database.query(distinct, table, I(), J(), K(), null, null, L(), sortOrder);
            }

            if (cursor != null) {
                // Ensure the cursor window is filled
                cursor.getCount();
                cursor.registerContentObserver(observer);
            }
        }

        return cursor;
    }


}
