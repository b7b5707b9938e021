package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's SQLiteDatabaseHook (SQLCipher is native for Android only): called
 * around opening a database; here no key is applied between the two calls.
 */
public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
