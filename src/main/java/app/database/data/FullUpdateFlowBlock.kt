/*
 * The block refuses a downgrade, then makes sure the folder has room, calling cleanUpGroups once
 * if it does not. A coroutine in the manager's scope forwards the source's progress to the
 * producer while the source is written to a file named for the new version. That file goes through
 * passwordStorage.verify with update.key before the factory opens it, and the forwarding job and
 * both streams are released on every outcome.
 */
package app.database.data

import database.error.FullDatabaseUpdateError
import database.error.InvalidDatabaseError
import database.error.NoAvailableFileSpaceError
import database.error.RequiredDatabaseNotFoundError
import app.progress.CopyStatus
import ioutil.Closeables
import java.io.File
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import okio.BufferedSink
import okio.buffer
import okio.sink

/**
 * Copies the full database of [update] into its folder, verifies and opens it, while the copy progress
 * of the source is sent to the producer.
 */
internal class FullUpdateFlowBlock(
    private val current: Database?,
    private val update: DatabaseManager.Update.FullDatabase,
    private val databaseManager: DatabaseManager,
    private val makeCurrent: Boolean
) : suspend (ProducerScope<CopyStatus>) -> Unit {

    override suspend fun invoke(producer: ProducerScope<CopyStatus>) {
        // A null current or null version skips the check. Equal versions pass, so the same version
        // can be installed again.
        if (current?.version != null && current.version > update.newVersion) {
            throw RequiredDatabaseNotFoundError(
                "Current db(${current.version}) is higher then the new db(${update.newVersion})"
            )
        }

        // 100 MB are required when the size of the source is unknown
        val requiredSize = if (update.source.length < 0L) 104_857_600L else update.source.length
        with(databaseManager) {
            if (!hasEnoughSpace(folder, requiredSize)) {
                cleanUpGroups(update.group, Long.MAX_VALUE)
                if (!hasEnoughSpace(folder, requiredSize)) {
                    throw NoAvailableFileSpaceError("Not enough free file space, need $requiredSize bytes")
                }
            }
        }

        var sink: BufferedSink? = null
        // The forwarder runs in the manager's scope rather than the producer's, so it has to be
        // cancelled explicitly in finally. Its send can suspend, which holds back forwarding but
        // not the copy.
        val job = databaseManager.scope.launch {
            for (status in update.source.progressFlow) {
                producer.send(status)
            }
        }
        try {
            val databaseName: String = update.group
            val root = File(databaseManager.folder, databaseName).also { it.mkdirs() }
            val file = File(root, databaseManager.fileNamer.fileName(update.newVersion))
            if (file.exists()) {
                file.delete()
            }
            sink = file.sink().buffer()
            sink.writeAll(update.source)
            // Flushing pushes the buffered bytes to the file before it is verified and opened,
            // because the sink is closed only in finally.
            sink.flush()
            databaseManager.passwordStorage.verify(file, update.key)
            val database = databaseManager.databaseFactory.create(databaseName, file)
                ?: throw InvalidDatabaseError()
            if (makeCurrent) {
                databaseManager.setCurrentDatabase(database)
            }
        } catch (e: Throwable) {
            // Every failure, including InvalidDatabaseError and the verify step, is rewrapped with
            // its original message.
            throw FullDatabaseUpdateError(e.message, e)
        } finally {
            job.cancelAndJoin()
            Closeables.closeQuietly(sink)
            Closeables.closeQuietly(update.source)
        }
    }
}
