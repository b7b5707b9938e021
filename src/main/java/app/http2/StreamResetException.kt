package app.http2

import java.io.IOException
import okhttp3.internal.http2.ErrorCode

/**
 * Thrown as an IOException so that ordinary I/O error handling also covers a stream reset.
 */
class StreamResetException(
    /**
     * The reason that the stream was reset.
     */
    @JvmField val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
