/*
 * Downloads database updates over HTTP in one of two forms. A subclass's checkUpdate decides, from
 * the name and installed version, whether a full file, a diff or nothing is needed, and update
 * dispatches on that result. Both download paths suspend until ResponseCallback delivers the
 * OkHttp response. Each closes any body and throws HttpDatabaseUpdateError on a non-success status
 * or missing body. A full download comes back as a streaming CountingSource plus an optional key
 * from readResponse, while a diff is read whole and split into SQL statements.
 */
package app.database.data

import app.database.error.DatabaseUpdateError
import database.error.HttpDatabaseUpdateError
import database.error.InvalidVersionDatabaseUpdateError
import app.progress.CountingSource
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import kotlin.coroutines.suspendCoroutine
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

abstract class DatabaseService(protected val okHttpClient: OkHttpClient) {

    @Throws(DatabaseUpdateError::class, IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    suspend fun update(name: String, version: Database.DatabaseVersion?) = when (val check = checkUpdate(name, version)) {
        is CheckResult.Full -> downloadFull(name, check.version, check.size, check.request)
        is CheckResult.Diff -> downloadDiff(name, version, check.version, check.request)
        CheckResult.UpToDate -> null
    }

    protected abstract suspend fun checkUpdate(name: String, requestedVersion: Database.DatabaseVersion?): CheckResult

    private suspend fun downloadFull(name: String, version: Database.DatabaseVersion, size: Long, request: Request): DatabaseManager.Update {
        val call = okHttpClient.newCall(request)
        val response = suspendCoroutine<Response> { continuation -> call.enqueue(ResponseCallback(continuation)) }
        val body = response.body
        if (!response.isSuccessful || body == null) {
            body?.close()
            throw HttpDatabaseUpdateError(response.code)
        }
        // The body is left open here because its source moves into the returned update. The size
        // from the check result travels with it.
        val source = CountingSource(body.source(), size)
        val key = readResponse(response)
        return DatabaseManager.Update.FullDatabase(source, name, version, key)
    }

    private suspend fun downloadDiff(name: String, currentVersion: Database.DatabaseVersion?, version: Database.DatabaseVersion, request: Request): DatabaseManager.Update {
        // This check runs before any request is built, so a diff without a base version makes no
        // network call.
        if (currentVersion == null) throw InvalidVersionDatabaseUpdateError("Diff update requested with no current version")
        val call = okHttpClient.newCall(request)
        val response = suspendCoroutine<Response> { continuation -> call.enqueue(ResponseCallback(continuation)) }
        val body = response.body
        if (!response.isSuccessful || body == null) {
            body?.close()
            throw HttpDatabaseUpdateError(response.code)
        }
        // Statements are separated by ;;;;; with surrounding whitespace dropped, so "A ;;;;;\nB"
        // gives ["A", "B"]. A trailing separator leaves an empty last string.
        val sql = body.string().split("\\s*;;;;;\\s*".toRegex())
        return DatabaseManager.Update.Diff(sql, name, version, currentVersion)
    }

    /**
     * Read any response metadata needed to process the file (for example, a password for the database).
     * Defaults to null.
     * @param response the response of the request that has started to be downloaded.
     * @return information to validate the request, or null to ignore validation.
     */
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    protected open fun readResponse(response: Response): String? {
        return null
    }

    /**
     * Full's size is forwarded to CountingSource, and Diff's request must return the separated SQL
     * text.
     */
    sealed class CheckResult {
        data class Full(val version: Database.DatabaseVersion, val size: Long, val request: Request) : CheckResult()
        data class Diff(val version: Database.DatabaseVersion, val size: Long, val request: Request) : CheckResult()
        object UpToDate : CheckResult()
    }
}
