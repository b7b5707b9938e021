/*
 * Loads attendee categories from the attendee database, either one title at a time through the
 * shared TITLE_QUERY reader or as a list through a SqlCursorLoader built in queryCategories.
 * getCategories and hasMultipleCategories both go through queryCategories with no top filter, and
 * hasMultipleCategories runs that loader synchronously only to count its rows. Each list query
 * returns a null loader when AttendeeDatabaseHolder has no current database, so callers must
 * handle null as well as an empty result.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import app.database.attendee.AttendeeDatabaseHolder;
import app.sync.SyncPrefs;
import app.util.AppLog;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

public class AttendeeCategory extends DataObject {
    /**
     * One reader is shared by all instances; it binds the object's serial to ?1 and stores the
     * title column into name, or null when that column is null.
     */
    private static final EntityCursorReader TITLE_QUERY = new EntityCursorReader(
            "SELECT title FROM attendee_category WHERE serial = ?1") {
        @Override
        protected SQLiteDatabase getDb() {
            return AttendeeDatabaseHolder.getCurrentDatabase();
        }

        @Override
        protected void fillFromCursor(DataObject entity, Cursor cursor)
                throws SQLException {
            ((AttendeeCategory) entity).name =
                    SqliteDB.getStringOrDefault(cursor, 0, null);
        }
    };

    public AttendeeCategory(long serial) {

        super(serial);
    }

    @Override
    public String getDescription() {

        return "/attendees";
    }

    @Override
    public String getTableName() {

        return "attendee_category";
    }

    public String getTableAlias() {

        return "attendee_category";
    }

    /**
     * @return true if there are at least two categories
     */
    public static boolean hasMultipleCategories(Context context) {

        // Stays false when the database is missing, the load throws, or no cursor comes back.
        boolean multipleCategories = false;
        SqlCursorLoader loader = getCategories(context);

        if( loader != null ) {
            Cursor c = null;
            try {
                // Runs the loader on the calling thread, so this call blocks for the whole query.
                c = loader.loadInBackground();
            } catch( Exception e ) {
                AppLog.errorWithThrowable("AttendeeCategory",
                        "atLeastTwoCategory", e);
            }

            if( c != null ) {
                // has at least 2 categories
                if( c.getCount() > 1 ) {
                    multipleCategories = true;
                }
                c.close();
            }
        }

        return multipleCategories;
    }

    public static SqlCursorLoader getCategories(Context context) {

        return queryCategories(context, null);
    }

    @Override
    protected SqliteDB getDatabase() {

        // A new SqliteDB wrapper is made on each call around whatever attendee database is current
        // at that moment.
        final SQLiteDatabase db =
                AttendeeDatabaseHolder.getCurrentDatabase();
        if( db == null ) {
            return null;
        }
        return new SqliteDB(db);
    }

    public static SqlCursorLoader queryCategories(Context context,
            String topFilter) {

        final SQLiteDatabase db =
                AttendeeDatabaseHolder.getCurrentDatabase();
        if( db == null ) {
            return null;
        }

        SqlQuery sql = new SqlQuery();
        // DISTINCT is needed because the link join yields one row per linked attendee; _id is the
        // alias cursor adapters expect. Only categories with at least one link row are listed.
        sql.append("SELECT distinct ac.serial AS _id"
                + ", ac.title, ac.picture_url FROM attendee_category as ac "
                + "JOIN attendee_category_links AS acl on category = ac.serial");
        if (!TextUtils.isEmpty(topFilter)) {
            // The whole topFilter string is bound to the single placeholder, so it matches one
            // uid, compared case-insensitively, rather than a list of uids.
            sql.append( " JOIN attendee AS a ON acl.attendee = a.serial "
                            + "JOIN attendee_top_filter AS atf ON "
                            + "a.attendee_top_filter_ref = atf.uid AND atf.uid IN ( ? ) "
                            + "COLLATE NOCASE"
            );
            sql.addArg(topFilter);
        }

        boolean joinPermissions = Attendee.hasPermissionTables();

        if (joinPermissions) {
            sql.append(" JOIN attendee AS at ON acl.attendee = at.serial");
            sql.append(" LEFT JOIN attendee_permission_links AS apl ON at.serial = apl.attendee ");
            sql.append(" LEFT JOIN permission AS p ON p.serial = apl.permission");
        }

        sql.append(" WHERE ac.active = 1");

        // Because of the LEFT JOINs, a category stays if any linked attendee holds one of the
        // stored auth permissions or has no permission row at all.
        if (joinPermissions) {
            sql.append(" AND (p.permission IN ('"
                            + TextUtils.join("','", SyncPrefs.getAuthPermissions())
                            + "') OR p.permission IS NULL)");
        }

        sql.append(" ORDER BY ac.sort_order, ac.title");

        return new SqlCursorLoader(context, sql, db);
    }

    @Override
    public boolean equals(Object o) {

        if( this == o ) {
            return true;
        }
        if( o == null ||
                AttendeeCategory.class != o.getClass() ) {
            return false;
        }
        AttendeeCategory that = (AttendeeCategory) o;
        // Only the serial is compared, and the exact-class check means an instance of a subclass
        // is never equal to an AttendeeCategory.
        return serial == that.serial;
    }

    @Override
    protected void load() {

        TITLE_QUERY.hydrate(this);
    }

    public void setTitle(String title) {

        // Raising the inherited loaded flag together with name means the title counts as filled
        // without running TITLE_QUERY.
        loaded = true;
        this.name = title;
    }

    @Override
    public String toString() {

        return name();
    }
}
