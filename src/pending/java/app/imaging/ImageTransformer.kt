package app.imaging

import android.graphics.Bitmap
import imagedata.ImageData
import image.loader.ImageOptions

/**
 * Transforms a source bitmap using the image data and options; null means no resulting bitmap.
 */
interface ImageTransformer {
    /**
     * The name of the transformer.
     */
    val name: String

    /**
     * Performs the transformation.
     */
    suspend fun transform(
        data: ImageData,
        sourceBitmap: Bitmap,
        options: ImageOptions
    ): Bitmap?
}
