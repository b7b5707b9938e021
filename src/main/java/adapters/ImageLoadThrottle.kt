/*
 * Defers image loads while frame ticks come faster than the measured frame interval, then loads
 * them in one batch. recordFrame keeps a trimmed average of frame intervals and onFrameTick keeps
 * a halving average of the gap between ticks. scheduleOrFlush compares the two to enter fast mode
 * and post a delayed flush on a main-thread handler. While attached and in fast mode, load queues
 * requests in a lock-guarded set that holds one entry per ImageView; otherwise it loads at once.
 */
package adapters

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import java.lang.ref.WeakReference
import app.util.ImageLoader

class ImageLoadThrottle {

    /**
     * Holds the view weakly so a queued request does not keep it alive; equality compares the
     * referenced views, so a view has one set entry, and once the view is collected an entry
     * equals only itself.
     */
    private class PendingImage(val key: Any, imageView: ImageView, val url: String?, val placeholder: Drawable) {
        val imageRef: WeakReference<ImageView> = WeakReference(imageView)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PendingImage) return false

            val myView = imageRef.get()
            val otherView = other.imageRef.get()
            return myView != null && myView == otherView
        }

        override fun hashCode(): Int {
            return imageRef.get()?.hashCode() ?: 0
        }

    }

    /**
     * Set by attach and never cleared here; until then load always loads immediately.
     */
    private var attached = false

    private val pending = HashSet<PendingImage>()
    /**
     * Set by a tick that outpaced the frame average, and cleared by the flush message or a slower
     * tick; load queues only while it is set.
     */
    private var fastMode = false

    companion object {
        private const val MESSAGE_FLUSH_PENDING = 0

    }

    private var lastEventTime = System.currentTimeMillis()
    private var smoothedGap: Long = 0

    private var lastTick = System.currentTimeMillis()
    private var frameCount: Int = 0
    private var minInterval = Long.MAX_VALUE
    private var maxInterval = Long.MIN_VALUE
    private var totalInterval: Long = 0
    /**
     * Stays 0 until recordFrame runs, so flushes are posted with no delay before then.
     */
    private var averageInterval:Long = 0

    /**
     * The first interval is measured from construction. Example: intervals 16, 16, 17, 15, 16, 40
     * total 120; minus min 15 and max 40 gives 65, divided by 4 is 16.
     */
    private fun updateIntervalStats() {
        val tick = System.currentTimeMillis()
        val interval = tick - lastTick
        lastTick = tick

        frameCount++

        totalInterval += interval
        minInterval = Math.min(interval, minInterval)
        maxInterval = Math.max(interval, maxInterval)
        averageInterval = if(frameCount <= 5) {
            totalInterval / frameCount
        } else {
            val total = totalInterval - minInterval - maxInterval
            val average = total / (frameCount - 2)
            //Remove the highest and lowest values if we have more than 5 events
            average
        }
    }

    /**
     * Bound to the main looper, so flushes and the loads they start run on the UI thread.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGE_FLUSH_PENDING -> {
                    fastMode = false
                    flushPending()
                }
            }
        }
    }

    /**
     * Each new gap carries half the weight: an average of 20 and a gap of 8 give 14.
     */
    private fun updateSmoothedGap() {
        val now = System.currentTimeMillis()
        val delta = now - lastEventTime
        smoothedGap = (smoothedGap + delta) / 2  // simple exponential moving average
        lastEventTime = now
    }

    /**
     * Example: with averageInterval 16 and smoothedGap 10, any pending flush is replaced by one 32
     * ms away and fast mode starts. A slower tick while in fast mode flushes at once; otherwise it
     * pushes the flush back again.
     */
    private fun scheduleOrFlush() {
        if(smoothedGap < averageInterval) {
            handler.removeMessages(MESSAGE_FLUSH_PENDING)
            handler.sendEmptyMessageDelayed(MESSAGE_FLUSH_PENDING, averageInterval*2)
            fastMode = true
        } else {
            if (!fastMode) {
                handler.removeMessages(MESSAGE_FLUSH_PENDING)
                handler.sendEmptyMessageDelayed(MESSAGE_FLUSH_PENDING, averageInterval*2)
            } else {
                flushPending()
            }
            fastMode = false
        }
    }

    private fun queueImage(key:Any, view: ImageView, url:String?, placeholder: Drawable) {

        // The tag marks the key of the view's latest request; flushPending loads only while it
        // still matches.
        view.setTag(key)
        val pendingImage = PendingImage(key, view, url, placeholder)
        synchronized(pending) {
            // Removing first lets the newer request replace an older one for the same view, since
            // HashSet.add keeps an existing equal element.
            pending.remove(pendingImage)
            pending.add(pendingImage)
        }
        view.setImageDrawable(placeholder)
    }

    private fun flushPending() {
        //Copy the pending images and clear the set under the lock
        val loadHandles = synchronized(pending) {
            // Copying and clearing under the lock lets loads run outside it while new requests
            // queue.
            val handles = HashSet(pending)
            pending.clear()
            handles
        }
        loadHandles.forEach { pImage ->
             val imageView = pImage.imageRef.get()
             // Skips entries whose view was collected or whose tag changed after queuing.
             if (imageView != null && imageView.getTag() != null && imageView.getTag() == pImage.key) {
                 showImage(imageView, pImage.url, pImage.placeholder)
             }
        }
    }

    private fun showImage(view: ImageView, url: String?, placeholder: Drawable) {

        ImageLoader
            .from(view, url)
            .placeholder(placeholder)
            .load()

    }

    /**
     * The tag is used only on the queued path.
     */
    fun load(tag:Any, imageView: ImageView, url: String?, placeholder: Drawable) {
        /**
         * This loads the image immediately unless attached and in fast mode; then it
         * is added to the pending set. The set keeps only one request per ImageView.
         * See equals and hashcode of the PendingImage class.
         */
        if (!attached || !fastMode) {
            showImage(imageView, url, placeholder)
        } else {
            queueImage(tag, imageView, url, placeholder)
        }
    }

    fun onFrameTick() {
        /**
         * Updates the smoothed gap between calls, then schedules or flushes pending loads.
         */
        updateSmoothedGap()
        scheduleOrFlush()
    }

    fun attach(view: View?) {
        if (!attached && view != null) {
            attached = true
        }
    }

    /**
     * Call once per frame so averageInterval stays current for onFrameTick.
     */
    fun recordFrame() {
        updateIntervalStats()
    }
}
