package app.request

import android.graphics.drawable.Drawable

/**
 * The result of a successful execution of an [ImageRequest].
 *
 * @param drawable The resulting [Drawable].
 * @param request The request that created this result.
 * @param metadata Metadata about the result.
 */
data class SuccessResult(
    override val drawable: Drawable,
    override val request: ImageRequest,
    val metadata: ImageResult.Metadata
) : ImageResult() {

}
