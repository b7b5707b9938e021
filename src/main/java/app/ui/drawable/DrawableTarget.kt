package app.ui.drawable

import android.view.View

/**
 * A target that displays drawables in a view.
 */
interface DrawableTarget<out T : View> : DrawableCallback {

    /**
     * The view hosting the image
     */
    val view: T
}
