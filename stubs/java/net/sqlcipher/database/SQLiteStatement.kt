package net.sqlcipher.database

import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Stand-in for SQLCipher's SQLiteStatement (SQLCipher is native for Android only): hands on to a
 * compiled android.database.sqlite statement.
 */
class SQLiteStatement(private val statement: SupportSQLiteStatement) : SupportSQLiteStatement by statement
