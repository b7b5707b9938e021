/*
 * Makes a non-visible view visible, slides it in from the right, and suspends the caller until the
 * slide finishes. A view that is already visible returns at once. The scope argument is never
 * read.
 */
package app.auth.internal

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Makes a non-visible [view] visible and slides it in from the right.
 */
internal class ShowWithAnimationCoroutine(
    private val view: View,
    private val duration: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (view.visibility != View.VISIBLE) {
            suspendCoroutine<Unit> { continuation ->
                view.setVisibility(View.VISIBLE)
                // Starts offset by the view width and ends at its layout position, so a 300px view
                // moves from 300px to 0.
                val animation = TranslateAnimation(view.width.toFloat(), 0f, 0f, 0f)
                animation.duration = duration
                animation.fillBefore = true
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) = Unit
                    override fun onAnimationRepeat(animation: Animation?) = Unit
                    override fun onAnimationEnd(animation: Animation?) = continuation.resume(Unit)
                })
                view.startAnimation(animation)
            }
        }
    }
}
