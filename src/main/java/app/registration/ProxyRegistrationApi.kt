/*
 * Registers an attendee object through a proxy, or cancels that registration, by sending a JSON
 * PUT and turning the reply into a Result and a snackbar message. The inherited request flow calls
 * buildUrl, getHttpMethod, buildRequestBody and prepareRequest to send. It calls parseResult,
 * directly or through getDefaultResult, to read the reply. The registered flag chooses register or
 * cancel throughout. A waitlisted reply is reported onward as registered, and the pending state
 * goes out as a separate dispatch and event.
 */
package app.registration

import app.api.BaseResponse
import app.bus.EventBus
import app.dispatch.Dispatcher
import app.engagement.DatedEntry
import app.engagement.EventFavorites
import app.extensions.getComponent
import messages.MessageView
import snackbar.SnackbarBuilder
import app.api.ApiEndpoint
import app.proxy.ProxyHeaderInterceptor
import app.proxy.ProxyRequestFactory
import app.registration.request.ProxyRegistrationBody
import config.FavoritesConfig
import app.sync.HttpRequest
import app.sync.RegistrationRequest
import app.sync.RegistrationStatus
import app.sync.SyncConfig
import app.sync.SyncPrefs
import app.util.AppLog
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.net.HttpURLConnection

open class ProxyRegistrationApi(
    private val config: FavoritesConfig,
    private val proxyHeaderInterceptor: ProxyHeaderInterceptor
) :
    RegistrationRequest() {

    private val urlBuilder = ProxyRequestFactory(config)
    private val gson = Gson()

    open fun getExternalUserId(): String {
        // Get stored external user ID from preferences
        return SyncPrefs.getPref("external_user_id", "")
    }

    open fun getExternalToken(): String {
        // Get stored external token from preferences
        return SyncPrefs.getPref("external_token", "")
    }

    override fun buildUrl(): String {
        // An item that is already registered is being cancelled, so registered true selects the
        // cancel path and false selects register.
        val isUnregister = registered
        val path = if (isUnregister) "cancel" else "register"
        val appInfo = ProductCore.getInstance().getComponent(AppInfoProvider::class).appInfo
        // A null app id becomes an empty segment instead of failing the URL build.
        val appId = appInfo.id ?: ""
        return urlBuilder.buildUrl(
            ApiEndpoint.REGISTRATIONS,
            appId,
            path
        )
    }

    override fun getHttpMethod(): String {
        return HttpRequest.HttpMethod.PUT.name
    }

    @Throws(IOException::class)
    override fun buildRequestBody(): Any? {
        val externalUserId = getExternalUserId()
        val externalToken = getExternalToken()
        val objectId = serverId
        val typeShort = attendee.extensionTableName
        val detailsDisplayType = attendee.detailsDisplayType

        val registrationData = ProxyRegistrationBody.RegistrationData(
            objectId,
            typeShort,
            detailsDisplayType
        )

        val request = ProxyRegistrationBody(externalUserId, externalToken, registrationData)

        // If Gson throws JsonIOException while writing, the error is logged and the body is null
        // instead of an exception.
        return try {
            gson.toJson(request)
        } catch (e: JsonIOException) {
            AppLog.verbose("ProxyRegistrationApi", "onWrite: $e")
            null
        }
    }

    @Throws(IOException::class)
    override fun prepareRequest(conn: HttpURLConnection): Boolean {
        // Add proxy headers
        val headers = proxyHeaderInterceptor.getHeaders()
        for ((key, value) in headers) {
            conn.setRequestProperty(key, value)
        }
        // This is set after the proxy headers, so it overrides any Content-Type the interceptor
        // supplied.
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        return super.prepareRequest(conn)
    }

    override fun getDefaultResult(connection: HttpURLConnection?): Result {
        // With a connection, the reply goes through the same parsing as a normal result. Without
        // one, the base default is used.
        return if (connection != null) {
            parseResult(connection)
        } else super.getDefaultResult(connection)
    }

    override fun onComplete(success: Boolean) {
    }

    override fun parseResult(conn: HttpURLConnection): Result {
        val data = parseRegistration(conn)
        var result: Result? = null
        var message: String?
        if (data != null) {
            // A non-zero code looks up a configured message keyed by the code as text. For
            // example, 17 looks up "17". If that gives null or empty, the server's msg is used. In
            // this branch result stays null.
            if (data.errorCode != 0) {
                AppLog.verbose("ProxyRegistrationApi", "Registrations failed. errorCode: ${data.errorCode}, msg: ${data.msg}")
                val errorMessages = config.registrationErrorMessages()
                val errorMsg = errorMessages?.optString(data.errorCode.toString())
                message = if (errorMsg.isNullOrEmpty()) data.msg else errorMsg
            } else if (!registered) {
                // Registration response
                val status = when (data.data?.status) {
                    "Registered" -> RegistrationStatus.REGISTERED
                    "Waitlisted" -> RegistrationStatus.PENDING
                    else -> null
                }
                if (status != null) {
                    result = Result(true, status)
                    message = if (status == RegistrationStatus.REGISTERED) config.registrationSuccessMessage() else config.registrationWaitlistMessage()
                } else {
                    message = null
                }
            } else {
                // Unregistration response
                if (data.data?.status == "Cancelled") {
                    result = Result(false, RegistrationStatus.UNREGISTERED)
                    message = config.registrationCancelMessage()
                } else {
                    message = null
                }
            }
        } else {
            message = null
        }
        var res = result
        // If nothing succeeded and no message is set, the configured failure text is used. A blank
        // message from any branch is replaced the same way.
        if (res == null && (message == null || message.isBlank())) {
            message = getRegistrationFailureMessage()
        }
        if (!(message == null || message.isBlank())) {
            SnackbarBuilder.create().message(message).duration(MessageView.ToastDuration.LONG).show()
        }
        // On failure, defaultResult reports the state held before the request instead of a changed
        // one.
        if (res == null) res = defaultResult()
        return res
    }

    override fun notifyResult(result: Result) {
        // The base class receives PENDING as REGISTERED. A DatedEntry with state 2 and a
        // SyncConfig event then carry the registered status to the rest of the app.
        if (result.status == RegistrationStatus.PENDING) {
            super.notifyResult(Result(true, RegistrationStatus.REGISTERED))
            Dispatcher().dispatch(DatedEntry(null, attendee, 2))
            EventBus.post(SyncConfig(RegistrationStatus.REGISTERED))
        } else {
            super.notifyResult(result)
        }
    }

    protected fun defaultResult(): Result {
        // Unregistered items stay UNREGISTERED. Registered items stay registered, reported as
        // PENDING when EventFavorites gives active state 2 for the serial.
        return if (!registered) {
            Result(false, RegistrationStatus.UNREGISTERED)
        } else Result(true, RegistrationStatus.PENDING.takeIf { EventFavorites.getActiveState(attendee.serial) == 2 } ?: RegistrationStatus.REGISTERED)
    }

    protected open fun getRegistrationFailureMessage(): String {
        return config.registrationFailureMessage()
    }

    protected fun parseRegistration(conn: HttpURLConnection): BaseResponse? {
        // IOException and JsonSyntaxException are both logged and turned into null, which
        // parseResult treats as a failed reply.
        return try {
            val responseJson = readResponseBody(conn)
            Gson().fromJson(responseJson, BaseResponse::class.java)
        } catch (e: IOException) {
            AppLog.verbose("ProxyRegistrationApi", "handleOnRead: $e")
            null
        } catch (e2: JsonSyntaxException) {
            AppLog.verbose("ProxyRegistrationApi", "handleOnRead: $e2")
            null
        }
    }
}
