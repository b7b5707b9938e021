package app.database.attendee

import app.extensions.defaultInstance
import app.extensions.getAppComponent2
import app.wiring.AppComponent
import net.sqlcipher.database.SQLiteDatabase

/**
 * Non injectable access to the current SQLite Database
 */
fun getCurrentDatabase(): SQLiteDatabase? {
    val appComponent = defaultInstance().getAppComponent2<AppComponent>()
    // Null when there is no current database or its handle is not an SQLCipher database.
    return appComponent.createLocalCache().getCurrentDatabase()?.handle() as? SQLiteDatabase
}
