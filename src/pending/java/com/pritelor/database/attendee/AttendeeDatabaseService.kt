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
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.Locale

class AttendeeDatabaseService(
        private val context: Context,
        private val userManager: UserManager,
        private val baseUrl: String,
        okHttpClient: OkHttpClient
) : DatabaseService(okHttpClient) {

    /**
     * Lazy so the API client is built only on the first update check.
     */
    private val api = lazy {
        kv.u_2
                .b_2()
        .g(okHttpClient)
                .c(baseUrl)
                .b(nv.a_2.f())
                .e()
                .b(AttendeeApi::class.java)
    }

    interface AttendeeApi {
        @ov.f_2("v1/attendee-list/get-updates")
        suspend fun fetchUpdates(
                @ov.t_2("version") version: String?,
                @ov.t_2("lang") lang: String,
                @ov.t_2("token") token: String?
        ): kv.t_2<AttendeeUpdateResponse>
    }

    @bo.i_2(generateAdapter = true)
    data class AttendeeUpdateResponse(
            val msg: String?,
            val version: String? = null,
            val content: String? = null,
            val size: Long? = 0,
            @bo.g_2(name = "schema_version") val schemaVersion: String? = null,
            @bo.g_2(name = "error_code") val errorCode: Int? = null
    )

    /**
     * Asks the server whether the attendee database needs a full or diff download.
     */
    protected suspend override fun checkUpdate(
        databaseName: String,
        databaseVersion: Database.DatabaseVersion?
    ): CheckResult {
        // a missing version is sent as null; any version that is not a DateVersion is rejected
        val version = databaseVersion?.run {
            // Only DateVersion values can be sent to the server; other version types fail before
            // any request is made.
            if (this is DateVersion) this else throw InvalidVersionDatabaseUpdateError("Invalid version type")
        }

        val r = api.value.fetchUpdates(version?.toString(), Locale.getDefault().language, AccountUtils.getAuthToken(userManager)?.token)
        val remote = r.a()
        /**
         * An unsuccessful response or an empty body throws, preferring the server's error code
         * over the HTTP code.
         */
        if (!r.f() || remote == null) {
            throw HttpDatabaseUpdateError(remote?.errorCode ?: r.b(), remote?.msg)
        }

        /**
         * Content that is absent or not a parsable URL yields UpToDate.
         */
        val url = if (remote.content != null) pu.l_2.l.f(remote.content) else null

        return when {
            url == null -> CheckResult.UpToDate
            // The URL text decides the update kind: "sqlite" means full download, "diff" means a
            // patch.
            url.m().contains("sqlite") -> {
                val responseUrl = remote.content?.let { pu.l_2.l.f(it) }
                        ?: throw HttpDatabaseUpdateError(remote.errorCode ?: r.b(), "Invalid content url")

                val version = DateVersion.parse(remote.version)
                        ?: throw HttpDatabaseUpdateError(remote.errorCode ?: r.b(), "Invalid version")

                // The auth token is appended to the download URL as a query parameter, so the
                // download request needs no auth header.
                val downloadRequestUrl =
                        (responseUrl.k()
                                .A("token", AccountUtils.getAuthToken(userManager)?.token)
                                .e())

                val crequest = pu.n_2.a_2()
                        .m(downloadRequestUrl)
                        .b()

                // A missing size is reported as -1.
                CheckResult.FullUpdate(version, size = remote.size ?: -1, request = crequest)
            }
            url.m().contains("diff") -> {
                val responseUrl = remote.content?.let { pu.l_2.l.f(it) } ?: throw HttpDatabaseUpdateError(r.b(), r.g())

                val version = DateVersion.parse(remote.version) ?: throw HttpDatabaseUpdateError(r.b(), r.g())

                val downloadRequestUrl =
                        (responseUrl.k()
                                .A("token", AccountUtils.getAuthToken(userManager)?.token)
                                .e())

                val crequest = pu.n_2.a_2()
                        .m(downloadRequestUrl)
                        .b()

                CheckResult.DiffUpdate(version, size = remote.size ?: -1, request = crequest)
            }

            else ->  {
                // Any other content URL is treated as no update.
                CheckResult.UpToDate
            }
        }
    }

    /**
     * Takes the value after the first ":::" in X-Db-Info and returns its HMAC-SHA256 under the
     * attendee key; no header gives null.
     */
    protected override fun readResponse(response: Response): String? {
        val content = response.headers["X-Db-Info"] ?: return null

        val split = content.split(":::")

        return ValueUtil.hmac(context.getString(StringRes.attendee_db_key), split[1], "HmacSHA256")
    }
}
