/*
 * Cloneable type whose execute yields a Response; a nested interface creates one from a Request.
 */
package okhttp3

import java.io.IOException

interface c_2 : Cloneable {
    fun c(): Request

    @Throws(IOException::class)
    fun execute(): Response

    fun y(responseCallback: d_2)

    fun cancel()

    fun E(): Boolean
    fun p(): Boolean
    interface a_2 {
        fun a(request: Request): c_2
    }
}
