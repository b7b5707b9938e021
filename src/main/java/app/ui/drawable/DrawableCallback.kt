package app.ui.drawable

import android.graphics.drawable.Drawable

/**
 * Callback for the three outcomes of a drawable load: placeholder while loading, then success or
 * error.
 */
interface DrawableCallback {

    /**
     * Called when the drawable is ready to be displayed.
     */
    fun onSuccess(drawable: Drawable)

    /**
     * Called when an error occurs while loading the drawable.
     */
    fun onError(drawable: Drawable)

    /**
     * Called with a placeholder drawable to display while the real image is loading.
     */
    fun onPlaceholder(drawable: Drawable)
}
