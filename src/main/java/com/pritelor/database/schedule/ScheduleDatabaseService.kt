/*
 * Asks a remote update endpoint whether the schedule database needs refreshing and turns the
 * answer into a CheckResult. checkUpdate builds the Retrofit API on first use and sends the
 * product id, suffixed with the device language, together with the current version. A failed or
 * empty reply becomes HttpDatabaseUpdateError, preferring the code and message found in the error
 * body. A successful reply is dispatched on its type field: parseSqlite handles a full download,
 * parseChangelist handles a diff, and anything else is treated as up to date. Both parsers also
 * validate the content URL and the version string.
 */
package com.pritelor.database.schedule

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import database.error.HttpDatabaseUpdateError
import database.error.InvalidVersionDatabaseUpdateError
import java.io.IOException
import app.database.data.Database.DatabaseVersion
import app.database.data.DatabaseService
import app.database.data.DatabaseService.CheckResult
import app.schedule2.LongVersion
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

class ScheduleDatabaseService(
    private val baseUrl: String,
    okHttpClient: OkHttpClient,
) : DatabaseService(okHttpClient) {

    /**
     * Missing keys take these defaults, so a reply without a type counts as "nochange" and yields
     * UpToDate.
     */
    @JsonClass(generateAdapter = true)
    data class ScheduleUpdateResponse(
        val msg: String?,
        val version: String = "0.0",
        val status: String? = null,
        val type: String = "nochange",
        val content: String? = null,
        val size: Long = 0,
        @Json(name = "error_code") val errorCode: Int? = null,
    )

    interface ScheduleApi {
        @GET("v1/admin/product/database/get-updates/")
        suspend fun getUpdates(
            @Query("pid") pid: String,
            @Query("version") version: String?,
        ): Response<ScheduleUpdateResponse>
    }

    /**
     * Lazy, so Retrofit is built on the first checkUpdate rather than at construction; Retrofit
     * rejects a baseUrl whose path does not end in a slash, and that error would surface there.
     */
    private val api = lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .build().create(ScheduleApi::class.java)
    }

    private fun parseChangelist(
        response: ScheduleUpdateResponse,
        apiCall: Response<ScheduleUpdateResponse>,
    ): CheckResult {
        // OkHttp returns null for anything but a well-formed http or https URL, and that null
        // becomes an error here.
        val urlObj = response.content?.toHttpUrlOrNull()
            ?: throw HttpDatabaseUpdateError(response.errorCode ?: apiCall.code(), "Invalid content url")
        val request = Request.Builder().url(urlObj).build()
        // The base version is the number after the first dash.
        val parts = response.version.split("-", limit = 2)
        if (parts.size != 2) {
            throw HttpDatabaseUpdateError(response.errorCode ?: apiCall.code(), "Invalid version")
        }
        // A non-numeric base version is reported as an HTTP error with the server's error code,
        // else the call's code, not as a parse failure.
        val fromVersion = parts[1].toLongOrNull()
            ?: throw HttpDatabaseUpdateError(response.errorCode ?: apiCall.code(), "Invalid version")
        // The diff leads to the version before the dash, which the database must read once applied.
        val toVersion = parts[0].toLongOrNull()
            ?: throw HttpDatabaseUpdateError(response.errorCode ?: apiCall.code(), "Invalid version")
        return CheckResult.Diff(LongVersion(toVersion), response.size, request)
    }

    private fun parseSqlite(
        response: ScheduleUpdateResponse,
        apiCall: Response<ScheduleUpdateResponse>,
    ): CheckResult {
        val contentUrl = response.content?.toHttpUrlOrNull()
            ?: throw HttpDatabaseUpdateError(response.errorCode ?: apiCall.code(), "Invalid content url")
        // Accepts decimal strings and truncates them, so "5.0" and "5.9" both give version 5.
        val toVersion = response.version.toDoubleOrNull()?.toLong()
            ?: throw HttpDatabaseUpdateError(response.errorCode ?: apiCall.code(), "Invalid version")
        val request = Request.Builder().url(contentUrl).build()
        return CheckResult.Full(LongVersion(toVersion), response.size, request)
    }

    private fun parseErrorBody(body: ResponseBody?): ScheduleUpdateResponse? {
        return body?.let {
            // Builds a fresh Moshi on each error; a body that is not valid JSON yields null, so the
            // caller reports HttpDatabaseUpdateError with the HTTP status.
            try {
                // Reading the text consumes the error body, so it cannot be read again after this
                // call.
                Moshi.Builder().build().adapter(ScheduleUpdateResponse::class.java).fromJson(it.charStream().readText())
            } catch (e: IOException) {
                null
            } catch (e: JsonDataException) {
                null
            }
        }
    }

    override suspend fun checkUpdate(pid: String, version: DatabaseVersion?): CheckResult {
        if (version != null && version !is LongVersion) {
            throw InvalidVersionDatabaseUpdateError("Invalid version type")
        }
        val longVersion: LongVersion? = version as? LongVersion
        // For pid "abc" under an English locale this sends "abc_en". A null version omits the
        // version query parameter, because Retrofit drops null query values.
        val localizedPid = "${pid}_${Locale.getDefault().language}"
        val apiCall = api.value.getUpdates(localizedPid, longVersion?.toString())
        val updateResponse = apiCall.body()
        val errorBody = apiCall.errorBody()
        if (!apiCall.isSuccessful || updateResponse == null) {
            if (errorBody != null) {
                val parsed = parseErrorBody(errorBody)
                if (parsed != null) {
                    throw HttpDatabaseUpdateError(parsed.errorCode ?: apiCall.code(), parsed.msg)
                }
            }
            // Reached when the error body is missing or cannot be parsed, or when a successful
            // call had no body; without a server error code, the HTTP status is used.
            throw HttpDatabaseUpdateError(updateResponse?.errorCode ?: apiCall.code(), updateResponse?.msg)
        }
        // Any type other than the two handled ones, including the default, is reported as
        // UpToDate; status is not consulted.
        return when (updateResponse.type) {
            "sqlite" -> parseSqlite(updateResponse, apiCall)
            "changelist" -> parseChangelist(updateResponse, apiCall)
            else -> CheckResult.UpToDate
        }
    }
}
