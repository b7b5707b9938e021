package net.sqlcipher;

/** Stand-in for SQLCipher's Cursor (SQLCipher is native for Android only): an android.database.Cursor. */
public interface Cursor extends android.database.Cursor {
}
