package ioutil

import java.io.Closeable

/** Closing that ignores the errors of closing. */
object Closeables {
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
