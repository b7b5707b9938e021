/*
 * Returns the request drawable's bitmap only when that drawable is a BitmapDrawable; any other
 * drawable, or none, gives null.
 */
package app.imageload

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import app.request.ImageRequest

fun toBitmap(request: ImageRequest): Bitmap? {
    return extractBitmap(request)
}

private fun extractBitmap(request: ImageRequest): Bitmap? {
    val drawable = request.drawable()
    if (drawable != null) {
        return if (drawable is BitmapDrawable) {
            drawable.bitmap
        } else null
    }
    return null
}
