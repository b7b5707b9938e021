/*
 * Watches a view's attach state and links it to a request delegate and its job. setDelegate swaps
 * the delegate and arms skipNextAttach, so the first attach afterwards is ignored. A later attach,
 * after a detach, marks the request as restarted and calls the delegate's c(). registerRequest
 * then reuses the previous request id when restarted and the platform allows it.
 */
package app.imageload

import android.graphics.Bitmap
import android.view.View
import app.collection.ArrayMap
import app.imageutil.Platform
import app.request.ImageRequest
import coil.memory.ViewTargetRequestDelegate
import kotlinx.coroutines.Job
import java.util.UUID

/** Tracks the request of a view and restarts it when the view is attached again. */
class ViewRequestTracker : View.OnAttachStateChangeListener {

    @Volatile
    private var requestId: UUID? = null
    @Volatile
    private var requestJob: Job? = null

    @Volatile
    private var previousJob: Job? = null
    private var delegate: ViewTargetRequestDelegate? = null
    private var skipNextAttach = true
    private var restarted = false

    private val bitmapCache = ArrayMap<Any, Bitmap>()


    private fun generateRequestId(): UUID {
        val requestId = this.requestId
        return requestId?.takeIf { restarted && Platform.canReuseRequestId() }
            ?: UUID.randomUUID()
    }

    /**
     * A null bitmap removes the tag's entry, and both branches return the bitmap previously held
     * for that tag.
     */
    fun setCachedBitmap(tag: Any, bitmap: Bitmap?): Bitmap? = when (bitmap) {
        null -> bitmapCache.remove(tag)
        else -> bitmapCache.put(tag, bitmap)
    }

    // Store delegate property
    fun setDelegate(delegate: ViewTargetRequestDelegate?) {
        when {
            // After a restart, the previous job is kept and only the flag is cleared; otherwise
            // that job is cancelled.
            restarted -> restarted = false
            else -> {
                previousJob?.cancel()
                previousJob = null
            }
        }

        this.delegate?.b()
        this.delegate = delegate

        skipNextAttach = true
    }

    /** Stores the job and returns its request id. */
    fun registerRequest(job: Job): UUID {
        return generateRequestId().also {
            this.requestId = it
            requestJob = job
        }
    }

    /** Called when the view attached to the window. */
    override fun onViewAttachedToWindow(v: View) {
        when {
            skipNextAttach -> skipNextAttach = false
            else -> delegate?.let {
                restarted = true
                it.c()
            }
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        // Clearing the flag lets the next attach restart the request, even if no attach came since
        // setDelegate.
        skipNextAttach = false
        delegate?.b()
    }


    // Does nothing with the metadata.
    fun onSuccess(metadata: ImageRequest.Metadata?) {
    }
}
