/*
 * Opens the SQLCipher-encrypted "app.db" at schema version 4, keyed by a random UUID kept in the
 * global preference store. openDatabase asks for a writable handle with that key. If SQLCipher
 * throws, the migration hook gets the error and a retry. onCreate builds the events table, and
 * onUpgrade adds its later columns step by step.
 */
package app.database2

import android.content.Context
import app.crypto.store.PreferenceRegistry
import app.database.CipherMigrationHook
import app.extensions.getComponent
import com.pritelor.core.model.ProductCore
import com.pritelor.multievent.data.AppDatabaseEventsTable
import java.util.UUID
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import net.sqlcipher.database.SQLiteOpenHelper

open class AppDatabaseHelper(context: Context,
                        private val databaseHook: CipherMigrationHook = CipherMigrationHook(context, "app.db"))
    : SQLiteOpenHelper(context, "app.db", null, 4, databaseHook) {

    companion object {
        /**
         * The lock lives in the companion, so the key read-or-create is serialized across all
         * helper instances, not per instance.
         */
        private val LOCK = Any()
    }

    fun openDatabase() = try {
        getWritableDatabase(getDbEncKey())
    } catch (e: SQLiteException) {
        // The retry lambda fetches the key again and reopens the database.
        databaseHook.recoverDatabase(e) {
            getWritableDatabase(getDbEncKey())
        }
    }

    // Reads the stored database key, creating and storing a new one if none exists.
    private fun getDbEncKey() = synchronized(LOCK) {
        val component = ProductCore.getInstance().getComponent<PreferenceRegistry>()
        val prefs = component.globalStore
        val dbPass = prefs.getString("APP_DB_PASS", "")
        // Null, empty and blank all count as no key. A fresh UUID is stored, and apply returns
        // that same string as the key.
        if (dbPass.isNullOrBlank()) {
            UUID.randomUUID().toString().apply {
                prefs.putString("APP_DB_PASS", this)
            }
        } else {
            dbPass
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(AppDatabaseEventsTable.createSql())
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val col1 = "ALTER TABLE " + AppDatabaseEventsTable.tableName() + " ADD COLUMN private_code TEXT"
        // Each step checks only oldVersion, so the steps add up: upgrading from 1 runs all three
        // ALTERs in order, and upgrading from 3 adds only min_app_version.
        if (oldVersion < 2) {
            db.execSQL(col1)
        }
        val col2 = "ALTER TABLE " + AppDatabaseEventsTable.tableName() + " ADD COLUMN private_codes TEXT"
        if (oldVersion < 3) {
            db.execSQL(col2)
        }
        val col3 = "ALTER TABLE " + AppDatabaseEventsTable.tableName() + " ADD COLUMN min_app_version TEXT"
        if (oldVersion < 4) {
            db.execSQL(col3)
        }
    }
}
