package app.ui.drawable

import android.view.View

/**
 * A [DrawableTarget] with an additional completion callback.
 */
interface CompletableDrawableTarget<out T : View> : DrawableTarget<T> {

    /**
     * Called on completion.
     */
    fun onComplete()
}
