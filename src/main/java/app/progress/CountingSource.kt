/*
 * Wraps an okio source, counts the bytes read and sends each running total as a CopyStatus on a
 * conflated channel, so a receiver sees only the latest value. The channel closes at end of stream
 * or when the source is closed.
 */
package app.progress

import java.io.IOException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import okio.Buffer
import okio.ForwardingSource
import okio.Source

class CountingSource(delegate: Source, val length: Long) : ForwardingSource(delegate) {

    private var bytesRead: Long = 0
    private val progressState: Channel<CopyStatus> = Channel(Channel.CONFLATED)
    val progressFlow: ReceiveChannel<CopyStatus> = progressState

    init {
        progressState.trySend(CopyStatus(0, length)).isSuccess
    }

    @Throws(IOException::class)
    override fun read(sink: Buffer, byteCount: Long): Long {
        val bytes = super.read(sink, byteCount)
        val done = bytes == -1L
        // A result of -1 marks end of stream and adds nothing to the count.
        bytesRead += if (done) 0L else bytes
        val total = bytesRead
        progressState.trySend(CopyStatus(total, length)).isSuccess
        // end of stream: no more progress will follow
        if (done) {
            progressState.close()
        }
        return bytes
    }

    @Throws(IOException::class)
    override fun close() {
        super.close()
        progressState.close()
    }
}
