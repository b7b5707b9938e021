/*
 * Declares two methods taking a c_2 with either a Response or an IOException.
 */
package okhttp3

import java.io.IOException

interface d_2 {
    @Throws(IOException::class)
    fun d(call: c_2, response: Response)

    fun f(call: c_2, e: IOException)
}
