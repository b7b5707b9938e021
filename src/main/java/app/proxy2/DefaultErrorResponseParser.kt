/*
 * Turns a registration call's Retrofit response into its typed payload, even when the server
 * answered with an error status. Each of the three methods first takes the success body. If that
 * is null, it switches to the IO dispatcher, asks the shared Retrofit instance for a converter of
 * the same response type and runs it on the error body. When there is no error body or the
 * conversion throws, the method returns null instead of throwing.
 */
package app.proxy2

import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.Retrofit

class DefaultErrorResponseParser(private val retrofit: Retrofit) : RegistrationApi {

    override suspend fun fetchRegistration(call: Response<ProxyRegistrationResponse>): ProxyRegistrationResponse? {
        // Retrofit leaves body() null for non-2xx responses, so an error reply with a JSON payload
        // of this shape is still parsed here, on the IO dispatcher because conversion reads the
        // body stream.
        return call.body() ?: withContext(Dispatchers.IO) {
            try {
                call.errorBody()?.let { body ->
                    retrofit.responseBodyConverter<ProxyRegistrationResponse>(
                        ProxyRegistrationResponse::class.java,
                        emptyArray(),
                    )

                        .convert(body)
                }
            } catch (e: Throwable) {
                // An error body that does not match the response type, or a failed read, ends the
                // same way as having no error body: null.
                null
            }
        }
    }

    override suspend fun fetchRegistrationStatus(call: Response<ProxyRegistrationGetResponse>): ProxyRegistrationGetResponse? {
        return call.body() ?: withContext(Dispatchers.IO) {
            try {
                call.errorBody()?.let { body ->
                    retrofit.responseBodyConverter<ProxyRegistrationGetResponse>(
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

    override suspend fun dropSwapRegistration(call: Response<ProxyRegistrationDropSwapResponse>): ProxyRegistrationDropSwapResponse? {
        return call.body() ?: withContext(Dispatchers.IO) {
            try {
                call.errorBody()?.let { body ->
                    retrofit.responseBodyConverter<ProxyRegistrationDropSwapResponse>(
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
