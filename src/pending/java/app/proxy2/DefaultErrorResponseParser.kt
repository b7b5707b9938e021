package app.proxy2

import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import kotlinx.coroutines.i1_2
import kotlinx.coroutines.withContext
import kv.t_2
import kv.u_2

/**
 * Turns a call into its success body, or, when there is none, tries to parse the error body as the
 * same response type.
 */
class DefaultErrorResponseParser(private val retrofit: u_2) : RegistrationApi {

    override suspend fun fetchRegistration(call: t_2<ProxyRegistrationResponse>): ProxyRegistrationResponse? {
        // Error-body parsing runs on a background dispatcher; any failure, including bad JSON,
        // returns null rather than throwing.
        return call.a() ?: withContext(i1_2.b()) {
            try {
                // No error body gives null.
                call.d()?.let { body ->
                    retrofit.i<ProxyRegistrationResponse>(
                        ProxyRegistrationResponse::class.java,
                        emptyArray(),
                    )

                        .convert(body)
                }
            } catch (e: Throwable) {
                null
            }
        }
    }

    override suspend fun fetchRegistrationStatus(call: t_2<ProxyRegistrationGetResponse>): ProxyRegistrationGetResponse? {
        return call.a() ?: withContext(i1_2.b()) {
            try {
                call.d()?.let { body ->
                    retrofit.i<ProxyRegistrationGetResponse>(
                        ProxyRegistrationGetResponse::class.java,
                        emptyArray(),
                    )
                        .convert(body)
                }
            } catch (e: Throwable) {
                null
            }
        }
    }

    override suspend fun dropSwapRegistration(call: t_2<ProxyRegistrationDropSwapResponse>): ProxyRegistrationDropSwapResponse? {
        return call.a() ?: withContext(i1_2.b()) {
            try {
                call.d()?.let { body ->
                    retrofit.i<ProxyRegistrationDropSwapResponse>(
                        ProxyRegistrationDropSwapResponse::class.java,
                        emptyArray(),
                    )
                        .convert(body)
                }
            } catch (e: Throwable) {
                null
            }
        }
    }
}
