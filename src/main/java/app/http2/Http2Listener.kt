package app.http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource
import java.io.IOException

/**
 * A listener to receive inbound HTTP/2 streams.
 */
interface Http2Listener {

    /**
     * Invoked when the other peer starts a request.
     */
    fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean

    /**
     * Invoked when the other peer responds to a request sent earlier.
     */
    fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>, inFinished: Boolean): Boolean

    /**
     * Invoked when the other peer sends [length] bytes of stream data on [source].
     */
    @Throws(IOException::class)
    fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean

    /** Invoked when the other peer cancels a stream.  */
    fun onReset(streamId: Int, errorCode: ErrorCode)

    /**
     * NO_OP has to consume the data itself so the source stays aligned with the next frame, and it
     * keeps every stream open.
     */
    companion object {
        /** Accepts everything and skips any received data. */
        @JvmField
        val NO_OP: Http2Listener = object : Http2Listener {
            @Throws(IOException::class)
            override fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean {
                // If the bytes were left unread, the next frame would be parsed from the middle of
                // this payload.
                source.skip(length.toLong())
                return true
            }

            // Returning true accepts the headers, so the stream is kept.
            override fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>) = true

            override fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>,
                                           inFinished: Boolean) = true

            // A reset needs no cleanup here because this listener holds no per-stream state.
            override fun onReset(streamId: Int, errorCode: ErrorCode) {
            }
        }
    }
}
