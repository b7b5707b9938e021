/*
 * Slides a visible view out to the left and suspends the caller until the slide ends and the view
 * is hidden. A view that is not visible returns at once. The scope argument is never read.
 */
package app.auth.internal

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Slides a visible [view] out to the left and hides it once the animation ends.
 */
internal class HideWithAnimationCoroutine(
    private val view: View,
    private val duration: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (view.visibility == View.VISIBLE) {
            suspendCoroutine<Unit> { continuation ->
                val animation = TranslateAnimation(0f, -view.width.toFloat(), 0f, 0f)
                animation.duration = duration
                animation.fillBefore = true
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) = Unit
                    override fun onAnimationRepeat(animation: Animation?) = Unit
                    override fun onAnimationEnd(animation: Animation?) {
                        view.visibility = View.INVISIBLE
                        // The coroutine resumes only here, after the visibility change, so code
                        // after the call sees the view already invisible.
                        continuation.resume(Unit)
                    }
                })
                view.startAnimation(animation)
            }
        }
    }
}
