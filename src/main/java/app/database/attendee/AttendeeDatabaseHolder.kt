/*
 * Reaches the local cache's current database through the default instance's app component, for
 * callers outside injection.
 */
@file:JvmName("AttendeeDatabaseHolder")

package app.database.attendee

import app.extensions.defaultInstance
import app.extensions.getAppComponent
import app.wiring.AppComponent
import net.sqlcipher.database.SQLiteDatabase

/**
 * Non injectable access to the current SQLite Database
 */
fun getCurrentDatabase(): SQLiteDatabase? {
    val appComponent = defaultInstance().getAppComponent<AppComponent>()
    // Null when no database is open or when its native handle is not a SQLCipher SQLiteDatabase.
    return appComponent.createLocalCache().getCurrentDatabase()?.nativeDatabase as? SQLiteDatabase
}
