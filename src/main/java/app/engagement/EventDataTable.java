/*
 * Base class for data objects kept in the encrypted user database. It gets the shared database
 * from the UserDatabaseManager singleton. It reads one string column from the row whose _id equals
 * the object's serial, or returns the default when no value is found.
 */
package app.engagement;

import com.selbero.azimov.model.DataObject;

import net.sqlcipher.database.SQLiteDatabase;

import app.util.SqliteDB;

public abstract class EventDataTable extends DataObject {

    protected EventDataTable() {
        super();
    }

    public static SQLiteDatabase openDatabase() {
        final UserDatabaseManager instance =
                UserDatabaseManager.getInstance();
        return instance.getDatabase();
    }

    @Override
    public String getStringOrDefault(final String stringColumn, final String defaultValue) {
        return new SqliteDB(openDatabase()).getStringOr(getTableName(), stringColumn, " _id = ?", new String[]{String.valueOf(getSerial())}, null, null, null, defaultValue);
    }

    @Override
    public String getTableName() {
        return null;
    }

    @Override
    protected void load() {

    }

}
