package app.imageload

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.request.ErrorResult
import app.request.SuccessResult
import app.ui.drawable.DrawableCallback

/**
 * A listener for image requests.
 */
sealed class Target {
    /**
     * Called immediately before the execution of an [ImageRequest] starts.
     */
    open fun onStart() = Unit

    /**
     * Called if an [ImageRequest] finishes successfully.
     */
    open suspend fun onSuccess(result: SuccessResult) {}

    /**
     * Called if an [ImageRequest] finishes unsuccessfully.
     */
    open suspend fun onError(result: ErrorResult) {}

    /**
     * The target receiving the drawables, or null by default.
     */
    open val placeholder: DrawableCallback?
        get() = null

    /**
     * Receives a drawable and its bitmap; does nothing by default.
     */
    open fun onDrawableReady(drawable: Drawable?, bitmap: Bitmap?) = Unit
}
