package transition

import coil.request.ImageResult

/** Applies an [ImageResult] to a [TransitionTarget], possibly with an animation. */
interface Transition {

    /**
     * Shows [result] on [target]. Returns once the transition has finished.
     */
    suspend fun transition(target: TransitionTarget, result: ImageResult)

    companion object {
        // When no transition is chosen, results are applied with no animation.
        @JvmField val DEFAULT: Transition = NoneTransition
    }
}
