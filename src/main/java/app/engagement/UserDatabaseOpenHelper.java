package app.engagement;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Meeting;
import app.ui.details.Preferences;

import app.database.CipherMigrationHook;

import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

import app.util.CursorUtil;
import app.util.AppLog;
import app.util.SqlQuery;

/* package */ class UserDatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Bumping the version passed to super requires a matching branch in onUpgrade.
     */
    static final String USER_DB_NAME_SQLCIPHER = "user_data_crypt.db";
    // UPDATE THIS VERSION PLEASE + add the appropriate upgrade statements at onUpgrade

    private final CipherMigrationHook hook;

    UserDatabaseOpenHelper(String dbName) {
        this(dbName, new CipherMigrationHook(Controller.getAppContext(), dbName));
    }

    UserDatabaseOpenHelper(String dbName, CipherMigrationHook hook) {
        // Schema version 35; the hook handles failures when the cipher database is opened.
        super(Controller.getAppContext(), dbName, null, 35, hook);
        this.hook = hook;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return getReadableDatabase(password == null ? null : password.toCharArray());
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return getWritableDatabase(password == null ? null : password.toCharArray());
    }


    @Override
    public synchronized SQLiteDatabase getReadableDatabase(char[] password) {
        try {
            return super.getReadableDatabase(password);
        } catch (SQLiteException e) {
            // On failure the hook gets a chance to recover and retry. The retry opens the database
            // writable.
            return hook.recoverDatabase(e, () -> getReadableFallback(password));
        }
    }

    private SQLiteDatabase getReadableFallback(char[] password) {
        return super.getWritableDatabase(password);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase(char[] password) {
        try {
            return super.getWritableDatabase(password);
        } catch (SQLiteException e) {
            return hook.recoverDatabase(e, () -> getWritableFallback(password));
        }
    }


    private SQLiteDatabase getWritableFallback(char[] password) {
        return super.getWritableDatabase(password);
    }

    /**
     * Runs only for a new file. It builds every table at the current schema, including
     * user_table_info.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        // create event serial favorites table
        db.execSQL("CREATE TABLE EventFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER UNIQUE, pid TEXT, title TEXT, subtitle TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0), synchronised_ext INTEGER DEFAULT(0) );");
        // create index serial favorites table
        db.execSQL("CREATE TABLE IndexFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER UNIQUE, pid TEXT, name TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0), synchronised_ext INTEGER DEFAULT(0) );");
        // create venue serial favorites table
        db.execSQL("CREATE TABLE VenueFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER UNIQUE, pid TEXT, name TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0), synchronisedext INTEGER DEFAULT(0) );");
        // Create note favorites table
        db.execSQL("CREATE TABLE NoteFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER, pid TEXT, type TEXT, note TEXT, rating FLOAT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0) );");
        // create Attendee serial table
        db.execSQL("CREATE TABLE AttendeeFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER UNIQUE, pid TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0), synchronised_ext INTEGER DEFAULT(0) );");
        // create feedback answers table
        db.execSQL("CREATE TABLE FeedbackAnswers ( _id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, event_Serial TEXT, type TEXT, set_id INTEGER, question_serial INTEGER, ANSWER TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0) );");
        // create private messages table
        db.execSQL("CREATE TABLE DirectMessages ( _id INTEGER PRIMARY KEY AUTOINCREMENT, other_attendee_serial INTEGER, sent INTEGER, pid TEXT, message TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0), read INTEGER DEFAULT(0), uuid TEXT UNIQUE  );");
        // Create stream messages table
        db.execSQL(SessionLiveMessageTable.createTableSql);
        // Create live polls table
        db.execSQL("CREATE TABLE SessionLivePolls ( _id INTEGER PRIMARY KEY, session_id TEXT, pid TEXT, question TEXT, type TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, options TEXT, results TEXT, num_users INTEGER, answers TEXT, answers_sent INTEGER DEFAULT(0), time_open TIMESTAMP, time_close TIMESTAMP, active INTEGER DEFAULT(1), group_id INTEGER, chart_type TEXT, pvalue TEXT );");
        // Create game user action table
        db.execSQL("CREATE TABLE GameUserAction ( _id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, action_type TEXT, ref TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0) );");
        // create aux_attendee_data table
        db.execSQL("CREATE TABLE aux_attendee_data ( serial INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, table_name TEXT, serial_ref TEXT NOT NULL, title TEXT, subtitle TEXT, key TEXT NOT NULL, picture_url TEXT, link TEXT, value TEXT, grouping TEXT, sort_order INTEGER, UNIQUE (serial_ref , key) );");
        // create sync tags table
        db.execSQL("CREATE TABLE sync_tags ( active INTEGER, serial TEXT PRIMARY KEY, synced INTEGER );");
        // create attendee sync times table
        db.execSQL("CREATE TABLE attendee_sync_time ( id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, serial_ref TEXT NOT NULL, sync_time INTEGER );");
        // create meetings table
        db.execSQL(Meeting.createMeetingTable);
        // create social messages table
        db.execSQL("CREATE TABLE social_messages (uuid TEXT PRIMARY KEY  NOT NULL , parent_uuid TEXT DEFAULT NULL, author_id TEXT, date DATETIME, like_count INTEGER, comment_count INTEGER, large_image_url TEXT, small_image_url TEXT, image_path TEXT, anonymous INTEGER, visible INTEGER, message TEXT )");
        // Sync table for posting new messages
        db.execSQL("CREATE TABLE messages_sync (message_uuid TEXT PRIMARY KEY  NOT NULL,synced INTEGER DEFAULT (0) )");
        // User likes that persist beyond actual like time
        db.execSQL("CREATE TABLE user_likes (message_uuid TEXT PRIMARY KEY  NOT NULL , value INTEGER, synced INTEGER DEFAULT (0))");

        // Likes of messages by attendees
        db.execSQL("CREATE TABLE social_likes (message_uuid TEXT NOT NULL , attendee_uuid TEXT,user_name TEXT, PRIMARY KEY (message_uuid,attendee_uuid))");

        db.execSQL("CREATE TABLE social_comment (uuid TEXT PRIMARY KEY  NOT NULL , parent_uuid TEXT, message TEXT, status TEXT, attendee_id INTEGER, anonymous INTEGER, visible INTEGER, synced INTEGER, date DATETIME)");

        db.execSQL("CREATE TABLE meeting_attendee_links (meeting_serial integer NOT NULL, attendee_serial integer NOT NULL, PRIMARY KEY (attendee_serial,meeting_serial))");
        db.execSQL(com.selbero.azimov.model.MeetingAttendee.CREATE_TABLE_SQL);

        // Create table to store user preferences
        db.execSQL(Preferences.CREATE_TABLE_SQL);
        // create foot fall track table
        db.execSQL("CREATE TABLE FootFallTracking ( uuid TEXT PRIMARY KEY, pid TEXT, lat DOUBLE, lng DOUBLE, level INTEGER, rssi INTEGER, beacon_major TEXT, timestamp TIMESTAMP  );");

        // table to link hash tag to messages
        db.execSQL("CREATE TABLE hash_tag_message_links (hash_tag_id  integer NOT NULL, message_id text, PRIMARY KEY (hash_tag_id,message_id))");

        // table to hold hash tags
        db.execSQL("CREATE TABLE hash_tags (_id  integer NOT NULL PRIMARY KEY AUTOINCREMENT, hash_tag text UNIQUE)");

        // table to hold deleted serials
        db.execSQL("CREATE TABLE deleted (deleted_serial TEXT PRIMARY KEY NOT NULL, synced INTEGER DEFAULT (0) )");

        //////////////////////////////////////////////////////////////
        //
        // Create Meeting Extra Table
        //
        //////////////////////////////////////////////////////////////
        db.execSQL(Meeting.createMeetingExtraTable);

        // build simple table for versioning tables
        db.execSQL("CREATE TABLE user_table_info ( 'name' TEXT UNIQUE, 'class' TEXT UNIQUE, 'version' INTEGER DEFAULT(0) );");
    }

    // Method is called during an upgrade of the database,
    // e.g. if you increase the database version
    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldv, final int newv) {

        // WARNING: This is a hack to drop all tables
        // Upgrades needs to be explicitly specified
        // If no sequential database upgrades are possible
        if (oldv < 34) {
            // Any database older than 34 loses all its tables and data and is rebuilt from
            // scratch.
            upgradeFromLegacy(database, oldv, newv);
            return;
        }

        // Branches are cumulative. A new version needs its own "oldv <" block added after this
        // one.
        if (oldv < 35) {
            final String[] upgradeStatements = Meeting.upgradeStatements;
            for (String s : upgradeStatements) {
                database.execSQL(s);
            }
        }

        // add in required upgrades here
    }

    /**
     * Drops every table in sqlite_master, except SQLite's internal sqlite_ tables, inside one
     * transaction. An SQLException ends the loop,
     * and the transaction then rolls back with nothing dropped.
     */
    private void dropAllTables(SQLiteDatabase database) {
        final SqlQuery query = new SqlQuery.Builder().distinct(true).columns(new String[]{"tbl_name"}).table("sqlite_master").build();
        final Cursor c = database.rawQuery(query.getSql(), query.getArgs());
        database.beginTransaction();
        try {
            while (c.moveToNext()) {
                final String tableName = c.getString(0);
                if (tableName == null || tableName.startsWith("sqlite_")) {
                    // internal tables such as sqlite_sequence cannot be dropped
                    continue;
                }
                database.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
            database.setTransactionSuccessful();
        } catch (final SQLException e) {
            // do nothing, closing transaction
        } finally {
            database.endTransaction();
            CursorUtil.closeQuietly(c);
        }
    }

    private void upgradeFromLegacy(SQLiteDatabase db, int oldv, int newv) {
        // log action
        AppLog.debug("UserDatabaseHelper", "Upgrading database from version " + oldv + " to " + newv + ", which will destroy all old data");
        // delete all potentially extant tables
        dropAllTables(db);
        // (re)create all tables
        createTables(db);
    }

    /**
     * Keeps a table owned by a TableSchema in step with it through user_table_info. A missing
     * entry drops and recreates the table, and a lower stored version runs upgradeSql, all in one
     * transaction. Any SQLException is logged and rolled back, leaving the table unchanged.
     */
    void createOrUpdateTable(SQLiteDatabase writableDatabase, TableSchema schema) {
        if (!UserDatabaseManager.tableExists(writableDatabase, "user_table_info")) {
            // create the user_table_info table
            try {
                // Failure is only logged; the query below then fails and is handled by the
                // transaction's catch.
                writableDatabase.execSQL("CREATE TABLE user_table_info ( 'name' TEXT UNIQUE, 'class' TEXT UNIQUE, 'version' INTEGER DEFAULT(0) );");
            } catch (SQLException e) {
                AppLog.debugWithError("UserDatabaseHelper", "updateDB", e);
                // oh well
            }
        }
        final String tableName = schema.tableName();
        final int version = schema.version();
        final String className = schema.getClass().getName();
        final SQLiteDatabase db = writableDatabase;
        db.beginTransaction();
        Cursor c = null;
        try {
            final String[] projection = {"version", "class"};
            final String selection = "name = ? ";
            final String[] selectionArgs = {tableName};
            final ContentValues contentValues = new ContentValues();
            contentValues.put("name", tableName);
            contentValues.put("version", version);
            contentValues.put("class", className);
            // query info
            c = db.query("user_table_info", projection, selection, selectionArgs, null, null, null);
            // init
            int currentVersion = 0;
            String currentClass = "";
            // check for changes
            if (c != null && c.moveToFirst()) {
                // Items found, setup vars
                currentVersion = c.getInt(0);
                currentClass = c.getString(1);
                if (!className.equals(currentClass)) {
                    // Each table name may belong to one schema class only; a second class claiming
                    // it aborts without changes.
                    throw new SQLException(tableName + " already exists and belongs to " + currentClass);
                }
                // check if updating necessary
                if (currentVersion < version) {
                    // fetch potential upgrade SQL
                    final List<String> upgradeSql = schema.upgradeSql(currentVersion);
                    // perform all upgrades
                    if (upgradeSql != null) {
                        for (String sql : upgradeSql) {
                            // run if the sql is not empty
                            if (!TextUtils.isEmpty(sql)) {
                                // Empty entries in the upgrade list are skipped.
                                db.execSQL(sql);
                            }
                        }
                    }
                    // update the entry
                    db.update("user_table_info", contentValues, selection, selectionArgs);
                }
            } else {
                // nothing found, recreate
                // building upon assumption the object's class
                // cannot be changed after initial creation
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
                // Without an info entry the existing table and its data are discarded. This relies
                // on a table's owning class never changing.
                db.execSQL(schema.createSql());
                db.insert("user_table_info", null, contentValues);
            }
            // end
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            AppLog.warn("UserDatabaseHelper", "Error creating table " + tableName + ": " + e.getMessage());
        } finally {
            db.endTransaction();
            CursorUtil.closeQuietly(c);
        }
    }
}
