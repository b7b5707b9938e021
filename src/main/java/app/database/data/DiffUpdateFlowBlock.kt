/*
 * Progress is sent straight from inside the transaction, and the version is checked twice: once
 * before any statement runs, and again by reading it back afterwards. DatabaseManager renames the
 * database only after both checks pass.
 */
package app.database.data

import database.error.DiffDatabaseUpdateError
import database.error.RequiredDatabaseNotFoundError
import app.progress.CopyStatus
import kotlinx.coroutines.channels.ProducerScope

/**
 * Applies the statements of a diff [update] to [database] in one transaction, sends the progress to the producer
 * and renames the updated database afterwards.
 */
internal class DiffUpdateFlowBlock(
    private val database: Database?,
    private val update: DatabaseManager.Update.Diff,
    private val databaseManager: DatabaseManager,
    private val makeCurrent: Boolean
) : suspend (ProducerScope<CopyStatus>) -> Unit {

    override suspend fun invoke(producer: ProducerScope<CopyStatus>) {
        if (database == null || database.version != update.requiredVersion) {
            throw RequiredDatabaseNotFoundError("Required database version ${update.requiredVersion} not found")
        }
        try {
            database.transaction {
                // Progress counts statements. With 3 statements the producer sees 0/3 before any
                // statement runs, then 1/3, 2/3 and 3/3.
                var status = CopyStatus(0L, update.statements.size.toLong())
                // trySend does not suspend. getOrThrow turns a full or closed channel into an
                // exception, which the catch below rethrows as DiffDatabaseUpdateError.
                producer.trySend(status).getOrThrow()
                for (statement in update.statements) {
                    database.execute(null, statement, 0, null)
                    status = status.copy(current = status.current + 1L)
                    producer.trySend(status).getOrThrow()
                }
            }
        } catch (e: Throwable) {
            throw DiffDatabaseUpdateError(cause = e)
        }

        // The statements themselves must move the stored version to newVersion. Otherwise the
        // rename is never attempted.
        if (database.readVersion() != update.newVersion) {
            throw RequiredDatabaseNotFoundError("Database version was not changed with the diff update")
        }
        val new = databaseManager.renameDatabase(database) ?: throw DiffDatabaseUpdateError()
        if (makeCurrent) {
            databaseManager.setCurrentDatabase(new)
        }
    }
}
