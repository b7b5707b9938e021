/*
 * Suspending interceptor chain: each interceptor gets the chain, may pass a request on through
 * proceed, and returns the resulting Response.
 */
package app.intercept

import app.connection.Connection
import app.request.RegistrationFailure
import app.request.Response

interface Interceptor {

    suspend fun intercept(chain: Chain): Response

    interface Chain {

        val connection: Connection

        val request: RegistrationFailure

        suspend fun proceed(request: RegistrationFailure): Response
    }
}
