/*
 * Keeps one current database per group folder, opens databases from versioned files and applies
 * queued updates to them. A caller submits an Update, and a coroutine started at construction
 * takes it from a rendezvous channel and returns a cold flow. Collecting that flow picks or opens
 * the group's database, emits START and then the diff or full-copy progress, and finally deletes
 * stale files. The current database lives in a state flow, and each replaced one goes into a weak
 * set whose file paths cleanUp keeps. Whenever a database file is deleted or renamed, its entry in
 * passwordStorage is deleted too.
 */
package app.database.data

import android.os.StatFs
import app.progress.CopyStatus
import app.progress.CopyStatusHolder
import app.progress.CountingSource
import database.error.BaseDatabaseError
import database.error.WrappedDatabaseError
import ioutil.Closeables
import java.io.File
import java.util.WeakHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import app.util.AppLog

/**
 * Open, update, and store databases in local storage
 */
abstract class DatabaseManager(
    internal val scope: CoroutineScope,
    internal val folder: File,
    internal val fileNamer: DatabaseFileVersioner,
    val passwordStorage: DatabaseFileStore,
    internal val databaseFactory: DatabaseFactory
) {
    /**
     * Has no capacity argument, so it is a rendezvous channel: submit suspends until the loop in
     * init receives the request.
     */
    @Suppress("EXPERIMENTAL_API_USAGE")
    private val requests = Channel<UpdateRequest>()
    /**
     * A StateFlow always holds a value, so readers of currentDatabase never wait; null means no
     * database is open.
     */
    private val currentDatabaseState = MutableStateFlow<Database?>(null)
    // Databases that were replaced as current, held weakly
    private val previousDatabases = WeakHashMap<Database, Nothing?>()

    /**
     * Sealed, so the when in applyUpdate must handle both kinds and needs no else branch.
     */
    sealed class Update {
        data class Diff(
            val statements: List<String>,
            override val group: String,
            val newVersion: Database.DatabaseVersion,
            val requiredVersion: Database.DatabaseVersion
        ) : Update() {
            /**
             * Leaves out the SQL statements, so logging an update stays short.
             */
            override fun toString(): String =
                "Diff(group='$group', newVersion=$newVersion, requiredVersion=$requiredVersion)"
        }

        data class FullDatabase(
            val source: CountingSource,
            override val group: String,
            val newVersion: Database.DatabaseVersion,
            val key: String? = null
        ) : Update() {
            /**
             * Declared in the class body, so it is not part of the generated equals, hashCode or
             * copy, and only FullDatabase itself can assign it.
             */
            var requiredVersion: Database.DatabaseVersion? = null
                private set

            /**
             * Leaves out source and key, so the key never reaches the log at the Update line in
             * applyUpdate.
             */
            override fun toString(): String =
                "FullDatabase(group='$group', newVersion=$newVersion, requiredVersion=$requiredVersion)"
        }

        // Names the subfolder of folder that holds this group's files; applyUpdate compares it
        // with the current database to decide whether to open another one.
        abstract val group: String
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    data class UpdateRequest(val update: Update) {
        /**
         * In the class body rather than the constructor, so two requests for equal updates still
         * get separate deferreds.
         */
        val result = CompletableDeferred<Flow<CopyStatus>>()
    }

    /**
     * Runs for the manager's lifetime in scope and stops when that scope is cancelled.
     */
    init {
        @Suppress("EXPERIMENTAL_API_USAGE")
        scope.launch {
            // Only builds the flow and completes the deferred; the update itself runs later, when
            // the caller collects the returned flow.
            for (updateRequest in requests)
                // Errors thrown upstream of catch while the flow is collected go to
                // UpdateErrorHandler instead of reaching the collector directly.
                updateRequest.result.complete(
                    applyUpdate(updateRequest.update)
                        .catch(UpdateErrorHandler())
                )
        }
    }

    /**
    Apply an update to the local database
     */
    protected fun applyUpdate(update: Update): Flow<CopyStatus> = flow {
        // Read once, so the later checks compare against the database that was current when
        // collection started.
        val currentDatabase = currentDatabaseState.value
        var database = currentDatabase
        var assignedToCurrent = true
        try {
            // If the update targets another group, a separate database is opened for it and passed
            // on with assignedToCurrent false, e.g. current group "a" with an update for "b".
            assignedToCurrent = currentDatabase?.group == update.group
            if (!assignedToCurrent) {
                database = createDatabase(update.group)
            }

            AppLog.warn("DatabaseManager", "Update: $update")
            val updateFlow = when (update) {
                is Update.FullDatabase -> applyFullDatabase(database, update, assignedToCurrent)
                is Update.Diff -> applyDiff(database, update, assignedToCurrent)
            }
            emit(CopyStatusHolder.START)
            emitAll(updateFlow)
        } catch (exc: Throwable) {
            // Domain errors pass through unchanged; any other throwable is wrapped, so collectors
            // only see BaseDatabaseError types.
            throw exc as? BaseDatabaseError ?: WrappedDatabaseError(cause = exc)
        } finally {
            // Closes only a database this flow opened itself, never the current one; cleanUp runs
            // even when the update failed.
            if (!assignedToCurrent && database !== currentDatabase)
                database?.close()
            cleanUp(update.group)
        }
    }

    /**
     * Delete any old database files which aren't relevant anymore.
     */
    protected suspend fun cleanUp(group: String) = withContext(scope.coroutineContext) {
        // A missing folder makes listFiles return null, giving an empty set so nothing is deleted.
        val database = File(folder, group)
        val version = fileNamer.versionOf(database)
        val dbFiles = database.listFiles(fileNamer.fileFilter(version))?.toSet() ?: setOf()
        val db = previousDatabases.keys.mapNotNull { it.path?.let { File(it) } }
        // Files of databases that were replaced but may still be open are kept until their weak
        // keys are collected.
        val garbage = dbFiles - db.toSet()
        garbage.forEach {
            // The password entry is removed only when the file was really deleted.
            if (it.delete())
                passwordStorage.delete(it)
        }
    }

    /**
     * Delete any group folders which appear to be inactive for a while.
     */
    suspend fun cleanUpGroups(current: String, timeThresholdMillis: Long) =
        withContext(scope.coroutineContext) {
            // mkdirs returns true only when it had to create the folder, in which case there are
            // no groups to clean.
            if (!folder.mkdirs()) {
                val fileGroups = folder.listFiles() ?: return@withContext
                // Keep at least one old group aside from current
                var deletable = fileGroups.mapNotNullTo(mutableListOf<Pair<File, Long>>()) {
                    if (it.name == current) {
                        return@mapNotNullTo null
                    }
                    // Clean up the group's old files first
                    cleanUp(it.name)
                    // An empty group folder, or an entry with no listing, gets timestamp 0, so it
                    // always counts as inactive.
                    val versions = it.listFiles()
                    if (versions.isNullOrEmpty()) {
                        it to 0L
                    } else {
                        // Inside the fold, current is the accumulator holding the newest
                        // lastModified so far, not the group name passed to cleanUpGroups.
                        val recentVersion = versions.fold(null as Long?) { current, file ->
                            val timestamp = file.lastModified()
                            if (current == null || current < timestamp)
                                timestamp
                            else
                                current
                        }
                        // A group qualifies only when even its newest file is older than the
                        // threshold, e.g. newest 100 with threshold 200.
                        if (recentVersion != null && recentVersion < timeThresholdMillis) {
                            it to recentVersion
                        } else
                            null
                    }
                }
                if (deletable.isEmpty()) return@withContext
                // When every non-current group qualifies, the list is ordered with
                // DescendingLongComparator and its first entry is kept. For example, with current
                // "a" and old groups "b" and "c", only one of them is deleted.
                if (deletable.size == fileGroups.count { it.name != current }) {
                    if (deletable.size > 1) deletable.sortWith(DescendingLongComparator())
                    deletable = deletable.drop(1).toMutableList()
                }
                // This folder shadows the manager's folder property, and the loop deletes password
                // entries file by file before removing the directory.
                for ((folder, _) in deletable) {
                    val files = folder.listFiles() ?: emptyArray<File>()
                    for (file in files) {
                        if (file.delete())
                            passwordStorage.delete(file)
                    }
                    folder.deleteRecursively()
                }
            }
        }

    /**
     * Blocks the calling thread, but first() on a state flow returns its present value at once,
     * including null.
     */
    val currentDatabase: Database? get() = runBlocking {
        currentDatabaseState.first()
    }.also {
        AppLog.warn("DatabaseManager", "Current: $it")
    }

    val currentDatabaseFlow: Flow<Database?> get() = currentDatabaseState

    /**
     * Flow applying a diff update.
     */
    protected fun applyDiff(
        previousDatabase: Database?,
        update: Update.Diff,
        assignedToCurrent: Boolean
    ): Flow<CopyStatus> = channelFlow(DiffUpdateFlowBlock(previousDatabase, update, this, assignedToCurrent))

    /**
     * Flow applying a full database update.
     */
    protected suspend fun applyFullDatabase(
        previousDatabase: Database?,
        full: Update.FullDatabase,
        assignedToCurrent: Boolean
    ): Flow<CopyStatus> = channelFlow(FullUpdateFlowBlock(previousDatabase, full, this, assignedToCurrent))

    /**
     * Test whether the device has enough space to store a certain amount of bytes
     */
    internal fun hasEnoughSpace(path: File, source: Long): Boolean {
        // Zero or negative sizes are rejected, so a true result always concerns a real amount.
        if (source <= 0) {
            throw IllegalArgumentException("Need a positive number of bytes")
        }
        val statFs = StatFs(path.path)
        // Refreshes the statistics before availableBytes is read, so the comparison uses current
        // figures.
        statFs.restat(path.absolutePath)
        return statFs.availableBytes >= source
    }

    /**
     * Open database with a given group
     */
    fun open(group: String): Database? {
        AppLog.warn("DatabaseManager", "Open: $group")
        // Opening the group that is already current returns the open instance; otherwise the new
        // one, or null if it cannot be opened, replaces it.
        if (currentDatabaseState.value?.group != group)
            setCurrentDatabase(createDatabase(group))
        return currentDatabaseState.value
    }

    /**
     * Open the database of a group, renaming its file to the expected version if needed.
     */
    protected fun createDatabase(group: String): Database? {
        val folder = File(folder, group)
        val version = fileNamer.versionOf(folder)
        // No known version means nothing is created on disk and null is returned.
        if (version == null)
            return null
        else
            folder.mkdirs()
        val databaseFile = File(folder, fileNamer.fileName(version))
        val database = databaseFactory.create(group, databaseFile) ?: return null
        // Hands over to renameDatabase so the returned database sits in the file named for its
        // expected version.
        return renameDatabase(database)
    }

    suspend fun removeAll(): Boolean = withContext(scope.coroutineContext) {
        // Moves the current database into previousDatabases first, so the following line closes it
        // with the others.
        setCurrentDatabase(null)
        previousDatabases.keys.forEach(Closeables::closeQuietly)
        passwordStorage.clear()
        // If mkdirs succeeds the folder did not exist; otherwise it is deleted and recreated, and
        // the result says whether that worked.
        return@withContext folder.mkdirs() || folder.deleteRecursively() && folder.mkdirs()
    }

    /**
     * Move the database file to the name of its expected version and reopen it.
     */
    internal fun renameDatabase(database: Database): Database? {
        val expectedVersion = database.expectedVersion
        val folder = File(this.folder, database.group)
        val target = File(folder, fileNamer.fileName(database.version))
        var original = File(database.path ?: "")
        // Nothing to move when the version already matches and the file already has that version's
        // name.
        if (database.version == expectedVersion && original == target) {
            return database
        }

        val newDatabaseFile = File(folder, fileNamer.fileName(expectedVersion))
        // A file already present at the expected name is deleted so the rename can take its place.
        val encrypted = newDatabaseFile.exists()
        if (encrypted) {
            newDatabaseFile.delete()
        }
        // The hash is taken from the original file before it is renamed away.
        val password = passwordStorage.calculateHash(original)
        passwordStorage.verify(newDatabaseFile, password)
        passwordStorage.delete(original)

        // Drops the target's password entry unless it is the same file as the new one.
        if (newDatabaseFile != target)
            passwordStorage.delete(target)

        // The result of renameTo is not checked, and the factory then opens whatever is at the new
        // name.
        original.renameTo(newDatabaseFile)
        val newDatabase = databaseFactory.create(database.group, newDatabaseFile)
        AppLog.warn("DatabaseManager", "Rename: $newDatabase")
        // The old instance is closed only after the replacement has been opened, and the
        // replacement may be null.
        Closeables.closeQuietly(database)
        return newDatabase
    }

    internal fun setCurrentDatabase(database: Database?) {
        val oldVal = currentDatabaseState.value
        // An equal group and version keeps the existing instance and closes the new duplicate, so
        // open handles are not swapped needlessly.
        if (
            database != null
            && oldVal != null
            && database.group == oldVal.group
            && database.version == oldVal.version
        ) {
            database.close()
            return
        }
        // The replaced database is held weakly so that cleanUp keeps its files while it may still
        // be in use.
        oldVal?.let { previousDatabases[it] = null }
        currentDatabaseState.value = database
        AppLog.warn("DatabaseManager", "Set: $database")
    }

    /**
     * Queue an update and wait for the flow that applies it.
     */
    suspend fun submit(update: Update): Flow<CopyStatus> {
        val request = UpdateRequest(update)
        @Suppress("EXPERIMENTAL_API_USAGE")
        requests.send(request)
        // Returns a cold flow, so nothing is applied until the caller collects it.
        return request.result.await()
    }

    companion object
}
