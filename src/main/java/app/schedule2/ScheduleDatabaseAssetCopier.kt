/*
 * Copies a bundled database asset into the DatabaseManager as a full update for the given group,
 * and reports progress as a flow of CopyStatus. Nothing runs until the flow is collected. It then
 * emits START and forwards every status from the manager's submit.
 */
package app.schedule2

import android.content.res.AssetManager
import app.database.data.DatabaseManager
import app.progress.CopyStatus
import app.progress.CopyStatusHolder
import app.progress.CountingSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import okio.buffer
import okio.source

class ScheduleDatabaseAssetCopier(
    private val assetManager: AssetManager,
    private val databaseManager: DatabaseManager
) {

    suspend fun copyAsset(name: String): Flow<CopyStatus> = flow {
        run {
            val asset = assetManager.list(DatabaseFolder).orEmpty()
                .find { name == it.substringBefore(".") } ?: return@flow
            emit(CopyStatusHolder.START)
            val dbStream = assetManager.open("$DatabaseFolder/$asset").source().buffer()
            val source = CountingSource(dbStream, -1L)
            val fullUpdate = DatabaseManager.Update.FullDatabase(
                source = source,
                group = name,
                newVersion = LongVersion(0L)
            )
            emitAll(databaseManager.submit(fullUpdate).catch {
                emit(CopyStatusHolder.START)
            })
        }
    }

    private companion object {
        private const val DatabaseFolder = "databases"
    }

}
