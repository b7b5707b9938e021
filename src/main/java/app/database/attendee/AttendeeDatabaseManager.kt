/*
 * Keeps the attendee folder's current database in step with the app's event code. On each distinct
 * code, it selects no database when the code is null or empty. Otherwise it opens and selects that
 * code's database, then calls cleanUp with the new code. In both cases it then calls cleanUp with
 * the previous code.
 */
package app.database.attendee

import app.database.data.Database
import app.database.data.DatabaseFileStore
import app.database.data.DatabaseManager
import com.pritelor.core.model.AppInfoProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow

class AttendeeDatabaseManager(
  scope: CoroutineScope,
  appFolder: File,
  appInfoProvider: AppInfoProvider,
  passwordStorage: DatabaseFileStore
) : DatabaseManager(
  scope,
  File(appFolder, "attendee"),
  SqliteVersionFiles(),
  passwordStorage,
  AttendeeDatabaseFactory(passwordStorage)
) {

  init {
    scope.launch {
      folder.mkdirs()
      // Switch to the database of the current event code and clean up the previous one
      appInfoProvider.appInfoObservable.asFlow()
        .map { it.eventCode }
        .distinctUntilChanged()
        .scan<String?, String?>(null) { previous, current ->
          when {
            current.isNullOrEmpty() -> setCurrentDatabase(null)
            else -> {
              var database: Database? = null
              try {
                database = createDatabase(current)
                setCurrentDatabase(database)
              } catch (e: Throwable) {
                // The error is swallowed so the stream keeps running, and any database already
                // created is closed.
                database?.close()
              }
              cleanUp(current)
            }
          }
          if (!previous.isNullOrEmpty()) cleanUp(previous)
          // The returned code becomes previous on the next change; the null seed means the first
          // change has no previous code to clean up.
          return@scan current
        }
        .collect { }
    }
  }

}
