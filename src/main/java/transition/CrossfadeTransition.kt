/*
 * Delivers an image result to a target and suspends until the target has shown it. Memory-cache
 * hits and targets that are not visible get the drawable at once. Otherwise the placeholder and
 * the result drawable are wrapped in a CrossfadeDrawable and handed to the target. The coroutine
 * then waits until the drawable's end callback resumes it. If the wait is cancelled or throws, the
 * animation is stopped and the throwable is rethrown. Two instances are equal when their durations
 * match.
 */
package transition

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import coil.decode.DataSource
import coil.drawable.CrossfadeDrawable
import coil.request.ErrorResult
import coil.request.ImageResult
import coil.request.SuccessResult
import coil.size.Scale
import app.util.scale
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A [Transition] that transitions by cross-fading the previous and updated images.
 *
 * @param durationMillis The duration of the transition animation in milliseconds.
 */
class CrossfadeTransition @JvmOverloads constructor(
    val durationMillis: Int = 100
) : Transition {

    init {
        // A duration of 0 or any negative value throws IllegalArgumentException; the default is
        // 100.
        require(durationMillis > 0) { "durationMillis must be > 0." }
    }

    override suspend fun transition(target: TransitionTarget, result: ImageResult) {
        // Do not animate if the request was completed from the memory cache.
        if (result is SuccessResult && result.metadata.dataSource == DataSource.MEMORY_CACHE) {
            target.onSuccess(result.drawable)
            return
        }

        // Do not animate if the target isn't visible.
        if (target.view.visibility != View.VISIBLE) {
            // An ErrorResult with no drawable leaves the target unchanged.
            when (result) {
                is SuccessResult -> target.onSuccess(result.drawable)
                is ErrorResult -> result.drawable?.let(target::onError)
            }
            return
        }

        // Declared outside try so the catch block can stop an animation that has already started.
        var animation: CrossfadeDrawable? = null
        try {
            // Suspends until CrossfadeCallback resumes it. Cancelling the coroutine throws into
            // the catch block below.
            suspendCancellableCoroutine<Unit> { continuation ->
                val placeholder = target.placeholder
                val drawable = result.drawable
                // Uses the ImageView's scale when the view is one, otherwise FILL.
                val scale = (target.view as? ImageView)?.scale ?: Scale.FILL

                // Create the animation.
                animation = CrossfadeDrawable(
                    start = placeholder,
                    end = drawable,
                    scale = scale,
                    durationMillis = durationMillis,
                    fadeStart = result !is SuccessResult || !result.metadata.isPlaceholderMemoryCacheKeyPresent
                )
                // The callback is registered before the drawable reaches the target, so the end of
                // the animation cannot be missed. The fade applies to the start drawable unless
                // the result is a success whose metadata reports a placeholder memory cache key.
                animation!!.registerAnimationCallback(CrossfadeCallback(animation!!, continuation))
                when (result) {
                    is SuccessResult -> target.onSuccess(animation!!)
                    is ErrorResult -> target.onError(animation!!)
                }
            }
        } catch (throwable: Throwable) {
            // Stops the animation so it does not keep running after the caller has stopped
            // waiting.
            animation?.stop()
            throw throwable
        }
    }

    /**
     * Unregisters itself before resuming, so a later end event cannot resume the same continuation
     * a second time.
     */
    class CrossfadeCallback(
        private val animation: CrossfadeDrawable,
        private val continuation: CancellableContinuation<Unit>
    ) : Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable?) {
            animation.unregisterAnimationCallback(this)
            continuation.resume(Unit)
        }
    }

    override fun equals(other: Any?): Boolean {
        // Compares duration only, which matches hashCode below.
        return this === other || (other is CrossfadeTransition && durationMillis == other.durationMillis)
    }

    override fun hashCode(): Int {
        return durationMillis.hashCode()
    }

    override fun toString(): String {
        return "CrossfadeTransition(durationMillis=$durationMillis)"
    }
}
