/*
 * Declares how each registration Response becomes its payload or null; DefaultErrorResponseParser
 * implements it by falling back to the error body.
 */
package app.proxy2

import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import retrofit2.Response

interface RegistrationApi {
    suspend fun fetchRegistration(call: Response<ProxyRegistrationResponse>): ProxyRegistrationResponse?

    suspend fun fetchRegistrationStatus(
        call: Response<ProxyRegistrationGetResponse>
    ): ProxyRegistrationGetResponse?

    suspend fun dropSwapRegistration(
        call: Response<ProxyRegistrationDropSwapResponse>
    ): ProxyRegistrationDropSwapResponse?
}
