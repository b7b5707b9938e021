package net.sqlcipher;

/** Stand-in for SQLCipher's SQLException (SQLCipher is native for Android only): an android.database.SQLException. */
public class SQLException extends android.database.SQLException {
    public SQLException() {
    }

    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
