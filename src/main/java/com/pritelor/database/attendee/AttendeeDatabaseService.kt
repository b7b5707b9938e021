/*
 * Checks a server for attendee database updates and tells the DatabaseService base class whether
 * to skip, download a full SQLite file or apply a diff. checkUpdate sends the current DateVersion,
 * the device language and the auth token. It then classifies the returned content URL and prepares
 * a download request that carries the token again. readResponse turns the X-Db-Info header of a
 * download response into an HMAC-SHA256 value keyed by a string resource.
 */
package com.pritelor.database.attendee

import android.content.Context
import account.AccountUtils
import app.database.attendee.DateVersion
import app.database.data.Database
import app.database.data.DatabaseService
import app.res2.StringRes
import app.util.ValueUtil
import com.pritelor.core.user.UserManager
import database.error.HttpDatabaseUpdateError
import database.error.InvalidVersionDatabaseUpdateError
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.util.Locale
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

class AttendeeDatabaseService(
        private val context: Context,
        private val userManager: UserManager,
        private val baseUrl: String,
        okHttpClient: OkHttpClient
) : DatabaseService(okHttpClient) {

    /**
     * Created on first use, so Retrofit is only built once an update check runs.
     */
    private val api = lazy {
        Retrofit
                .Builder()
        .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(AttendeeApi::class.java)
    }

    interface AttendeeApi {
        @GET("v1/attendee-list/get-updates")
        suspend fun fetchUpdates(
                @Query("version") version: String?,
                @Query("lang") lang: String,
                @Query("token") token: String?
        ): retrofit2.Response<AttendeeUpdateResponse>
    }

    @JsonClass(generateAdapter = true)
    data class AttendeeUpdateResponse(
            val msg: String?,
            val version: String? = null,
            val content: String? = null,
            val size: Long? = 0,
            @Json(name = "schema_version") val schemaVersion: String? = null,
            @Json(name = "error_code") val errorCode: Int? = null
    )

    protected suspend override fun checkUpdate(
        databaseName: String,
        databaseVersion: Database.DatabaseVersion?
    ): CheckResult {
        // a missing version is sent as null; any version that is not a DateVersion is rejected
        val version = databaseVersion?.run {
            if (this is DateVersion) this else throw InvalidVersionDatabaseUpdateError("Invalid version type")
        }

        /**
         * lang is the bare language code, such as "en"; Retrofit leaves out null query values, so
         * a missing version or token is simply not sent.
         */
        val r = api.value.fetchUpdates(version?.toString(), Locale.getDefault().language, AccountUtils.getAuthToken(userManager)?.token)
        val remote = r.body()
        /**
         * Fails with HttpDatabaseUpdateError when the status is not 2xx or the body is empty.
         */
        if (!r.isSuccessful || remote == null) {
            throw HttpDatabaseUpdateError(remote?.errorCode ?: r.code(), remote?.msg)
        }

        /**
         * Content that is missing or not a valid HTTP URL means there is nothing to fetch.
         */
        val url = if (remote.content != null) remote.content.toHttpUrlOrNull() else null

        return when {
            url == null -> CheckResult.UpToDate
            // The sqlite test runs first, so a URL containing both "sqlite" and "diff" is treated
            // as a full download, while a URL with neither counts as up to date.
            url.toString().contains("sqlite") -> {
                val responseUrl = remote.content?.let { it.toHttpUrlOrNull() }
                        ?: throw HttpDatabaseUpdateError(remote.errorCode ?: r.code(), "Invalid content url")

                // The new version must parse as a DateVersion, or the check fails even though a
                // URL was given.
                val version = DateVersion.parse(remote.version)
                        ?: throw HttpDatabaseUpdateError(remote.errorCode ?: r.code(), "Invalid version")

                val downloadRequestUrl =
                        (responseUrl.newBuilder()
                                .addQueryParameter("token", AccountUtils.getAuthToken(userManager)?.token)
                                .build())

                val crequest = Request.Builder()
                        .url(downloadRequestUrl)
                        .build()

                // size is 0 when the field is absent, from the constructor default, and -1 only
                // when the server sends null.
                CheckResult.Full(version, size = remote.size ?: -1, request = crequest)
            }
            url.toString().contains("diff") -> {
                val responseUrl = remote.content?.let { it.toHttpUrlOrNull() } ?: throw HttpDatabaseUpdateError(remote.errorCode ?: r.code(), "Invalid content url")

                val version = DateVersion.parse(remote.version) ?: throw HttpDatabaseUpdateError(remote.errorCode ?: r.code(), "Invalid version")

                val downloadRequestUrl =
                        (responseUrl.newBuilder()
                                .addQueryParameter("token", AccountUtils.getAuthToken(userManager)?.token)
                                .build())

                val crequest = Request.Builder()
                        .url(downloadRequestUrl)
                        .build()

                CheckResult.Diff(version, size = remote.size ?: -1, request = crequest)
            }

            else ->  {
                CheckResult.UpToDate
            }
        }
    }

    /**
     * Returns null when the header is missing; otherwise it needs at least one ":::" separator and
     * hashes only the second segment, so "a:::b:::c" hashes "b".
     */
    protected override fun readResponse(response: Response): String? {
        val content = response.headers["X-Db-Info"] ?: return null

        val split = content.split(":::")

        return ValueUtil.hmac(context.getString(StringRes.attendee_db_key), split[1], "HmacSHA256")
    }
}
