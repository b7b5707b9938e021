/*
 * Exposes a coroutine Job as a Guava ListenableFuture by delegating to a SettableFuture. The
 * result arrives through complete. When the job ends, cancellation cancels the future and a
 * failure sets its exception.
 */
package app.futures

import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

internal class JobListenableFuture<R>(
    private val job: Job,
    private val underlying: SettableFuture<R> = SettableFuture.create()
) : ListenableFuture<R> by underlying {

    init {
        job.invokeOnCompletion { e ->
            when (e) {
                // Normal completion requires complete to have been called already; otherwise
                // require throws.
                null -> require(underlying.isDone)
                is CancellationException -> underlying.cancel(true)
                else -> underlying.setException(e.cause ?: e)
            }
        }
    }

    fun complete(o: R) {
        underlying.set(o)
    }
}
