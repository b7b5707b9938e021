package app.proxy2

import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import kv.t_2

/**
 * Each method takes an already made call and returns a parsed response, or null when neither the
 * success nor the error body can be read.
 */
interface RegistrationApi {
    suspend fun fetchRegistration(call: t_2<ProxyRegistrationResponse>): ProxyRegistrationResponse?

    suspend fun fetchRegistrationStatus(
        call: t_2<ProxyRegistrationGetResponse>
    ): ProxyRegistrationGetResponse?

    suspend fun dropSwapRegistration(
        call: t_2<ProxyRegistrationDropSwapResponse>
    ): ProxyRegistrationDropSwapResponse?
}
