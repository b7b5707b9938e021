/*
 * Fetches, changes and reconciles the user's session registrations through the remote proxy API.
 * Each call follows the same sequence: build a request descriptor from the client, check
 * credentials, then call the API inside a try that rewraps any throwable as a
 * RemoteRegistrationException. A response counts as successful only when the HTTP call succeeded
 * and the body has no errorCode. Successful payloads go through RegistrationMapper. Failures
 * become a RemoteRegistrationException whose message prefers configured text for the remote error
 * code, then the server's msg, then the HTTP message.
 */
package registration

import app.proxy.auth.ProxyAttendeeAuth
import app.proxy2.ProxyClient
import app.sync.AttendeeApi
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import registration4.ConflictingRegistrations
import registration4.Registration
import registration4.RegistrationActionException
import registration4.RegistrationRepository
import registration4.RegistrationRepository.Feature
import registration4.RegistrationStatus
import registration4.RemoteRegistrationException
import config.FavoritesConfig

/**
 * Each collaborator has a default instance, and a different one can be passed in instead.
 */
open class ProxyRegistrationRepository(
    protected val proxyConfig: FavoritesConfig = FavoritesConfig(),
    protected val proxyApiServiceProvider: ProxyClient = ProxyClient(authenticated = true),
    protected val transformer: RegistrationMapper = RegistrationMapper()
) : RegistrationRepository {

    /**
     * Returns the logged-in user's registrations. Missing credentials throw a
     * RegistrationActionException with no associated registration; transport failures, missing
     * data and remote errors throw a RemoteRegistrationException.
     */
    override suspend fun getRegistrations(): List<Registration> {
        (AttendeeApi.getInstance() as? ProxyAttendeeAuth)?.onAttached()

        // The attach hook above runs first, and only when the attendee API instance is a
        // ProxyAttendeeAuth.
        if (!proxyApiServiceProvider.hasCredentials) {
            throw RegistrationActionException(null, "User is not logged in")
        }

        val request = proxyApiServiceProvider.buildRequest()

        val response = with(proxyApiServiceProvider.createProxyApi()) {
            // Any Throwable from the call is rewrapped, with the original kept as the source.
            try {
                getRegistration(
                    request.version,
                    request.eventCode,
                    request.ssoId,
                    request.ssoToken
                )
            } catch (ex: Throwable) {
                throw RemoteRegistrationException(
                    message = "Exception when calling remote registrations",
                    source = ex
                )
            }
        }

        // A 2xx reply whose body still carries an errorCode counts as a failure and falls to the
        // error branch.
        if (response.isSuccessful && response.body()?.errorCode == null) {
            // A missing body, missing data or null registrations list is an error rather than an
            // empty result. An empty list maps to an empty result.
            val registrations = response.body()?.data?.registrations ?: throw RemoteRegistrationException(
                message = "No data in registration response body"
            )
            return registrations.map { transformer.toRegistration(it) }
        } else {
            val errorBody = proxyApiServiceProvider.proxyService.fetchRegistrationStatus(response)
            // The configured text keyed by the error code string is used unless it is empty. Next
            // comes the server msg, then the HTTP message. If no error body was parsed, the key is
            // the string "null".
            val message = proxyConfig.errorMessages()?.optString(errorBody?.errorCode.toString())
                ?.takeIf { it.isNotEmpty() }
                ?: errorBody?.msg
                ?: response.message()
            throw RemoteRegistrationException(
                message = message,
                remoteCode = errorBody?.errorCode?.toString(),
                httpCode = response.code()
            )
        }
    }

    /**
     * Sends one registration change and returns the server's resulting state for it. Every
     * exception thrown here carries reg as its associated registration.
     */
    override suspend fun register(reg: Registration): Registration {
        (AttendeeApi.getInstance() as? ProxyAttendeeAuth)?.onAttached()

        val request = proxyApiServiceProvider.buildRequest()

        if (!proxyApiServiceProvider.hasCredentials) {
            throw RegistrationActionException(reg, "User is not logged in")
        }

        val response = with(proxyApiServiceProvider.createProxyApi()) {
            val data = transformer.buildRegistrationData(reg)
            val body = ProxyRegistrationRequest(request.ssoId, request.ssoToken, data)
            try {
                // Only Registered sends the register action. WaitListed, Invited, NotRegistered
                // and a null status all send cancel.
                val action = if (reg.status == RegistrationStatus.Registered) "register" else "cancel"
                updateRegistration(request.version, request.eventCode, action, body)
            } catch (ex: Throwable) {
                throw RemoteRegistrationException(
                    associatedRegistration = reg,
                    message = "Exception when calling remote registrations",
                    source = ex
                )
            }
        }

        if (response.isSuccessful && response.body()?.errorCode == null) {
            // The data here is a single registration, not a list.
            return response.body()
                ?.data
                ?.let { transformer.toRegistration(it) }
                ?: throw RemoteRegistrationException(
                    associatedRegistration = reg,
                    message = "No data in registration response body"
                )
        }

        // The error body is parsed with fetchRegistration here, while getRegistrations uses
        // fetchRegistrationStatus. The message fallback chain is the same.
        val errorBody = proxyApiServiceProvider.proxyService.fetchRegistration(response)
        throw RemoteRegistrationException(
            associatedRegistration = reg,
            message = proxyConfig.errorMessages()?.optString(errorBody?.errorCode.toString())
                ?.takeIf { it.isNotEmpty() } ?: errorBody?.msg ?: response.message(),
            remoteCode = errorBody?.errorCode?.toString(),
            httpCode = response.code()
        )
    }

    /**
     * Sends the add and remove lists as one drop-swap call and returns the mapped added entries
     * followed by the removed ones. addList must be non-empty, because every failure path calls
     * addList.first(), which throws NoSuchElementException on an empty list. Unlike the other
     * calls, this one does not invoke the attach hook.
     */
    override suspend fun resolveConflicts(conflictingRegistrations: ConflictingRegistrations): List<Registration> {
        val addList = conflictingRegistrations.add
        val removeList = conflictingRegistrations.remove
        val request = proxyApiServiceProvider.buildRequest()

        if (!proxyApiServiceProvider.hasCredentials) {
            throw RegistrationActionException(addList.first(), "User is not logged in")
        }

        val response = with(proxyApiServiceProvider.createProxyApi()) {
            val data = transformer.buildDropSwapData(addList, removeList)
            val body = ProxyRegistrationDropSwapRequest(request.ssoId, request.ssoToken, data)
            try {
                dropSwapRegistration(request.version, request.eventCode, body)
            } catch (ex: Throwable) {
                throw RemoteRegistrationException(
                    associatedRegistration = addList.first(),
                    message = "Exception when calling remote registrations",
                    source = ex
                )
            }
        }

        if (response.isSuccessful && response.body()?.errorCode == null) {
            val data = response.body()?.data ?: throw RemoteRegistrationException(
                associatedRegistration = addList.first(),
                message = "No data in registration response body"
            )
            // For example, one added and two removed items give three registrations, with the
            // added one first.
            return (data.added + data.removed).map { transformer.toRegistration(it) }
        }

        val errorBody: ProxyRegistrationDropSwapResponse? = proxyApiServiceProvider.proxyService.dropSwapRegistration(response)
        throw RemoteRegistrationException(
            associatedRegistration = addList.first(),
            message = proxyConfig.errorMessages()?.optString(errorBody?.errorCode.toString())
                ?.takeIf { it.isNotEmpty() } ?: errorBody?.msg ?: response.message(),
            remoteCode = errorBody?.errorCode?.toString(),
            httpCode = response.code()
        )
    }

    /**
     * ConflictResolution is offered only when drop-swap is enabled; the other three features are
     * always present. The set is recomputed on every read.
     */
    override val features: Set<Feature> get() {
        return if (proxyConfig.dropswapEnabled()) {
            setOf(Feature.ActiveOnly, Feature.Authenticated, Feature.WaitListing, Feature.ConflictResolution)
        } else {
            setOf(Feature.ActiveOnly, Feature.Authenticated, Feature.WaitListing)
        }
    }
}
