package okhttp3

import java.io.IOException

interface c_2 : Cloneable {
    fun c(): pu.n_2

    @Throws(IOException::class)
    fun execute(): o_2

    fun y(responseCallback: d_2)

    fun cancel()

    /**
     * Results of E and p are not shown here; callers must check the implementation.
     */
    fun E(): Boolean
    fun p(): Boolean
    interface a_2 {
        fun a(request: pu.n_2): c_2
    }
}
