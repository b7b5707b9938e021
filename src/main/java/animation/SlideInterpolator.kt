package animation

import android.view.animation.Interpolator

/**
 * Starts fast and slows down towards the end, as a sliding view comes to rest.
 */
class SlideInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float = 1f - (1f - input) * (1f - input)
}
