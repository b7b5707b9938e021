package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/** Stand-in for SQLCipher's SQLiteException (SQLCipher is native for Android only). */
public class SQLiteException extends SQLException {
    public SQLiteException() {
    }

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
