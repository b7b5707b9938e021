/*
 * Applies a result at once: a success drawable goes to onSuccess, and an error drawable goes to
 * onError only when it is not null.
 */
package transition

import coil.request.ErrorResult
import coil.request.ImageResult
import coil.request.SuccessResult

/** A [Transition] that updates the target immediately with no animation. */
object NoneTransition : Transition {

    override suspend fun transition(target: TransitionTarget, result: ImageResult) {
        when (result) {
            is SuccessResult -> target.onSuccess(result.drawable)
            is ErrorResult -> result.drawable?.let(target::onError)
        }
    }

    override fun toString(): String = "coil.transition.NoneTransition"
}
