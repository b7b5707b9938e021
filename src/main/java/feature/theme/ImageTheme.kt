package feature.theme

import android.net.Uri

/**
 * Represents an image resource - a Uri and optional alt text.
 */
data class ImageTheme(val uri: Uri, val altText: String? = null)
