/*
 * Describes what a recommendation cell shows: its optional parts, a placeholder image, and the
 * subtypes that get a rating button or a thumbnail.
 */
package recommendations2

import android.graphics.drawable.Drawable

interface CellSettings {
    val isShowVenue: Boolean
    val isShowFavorite: Boolean
    val isShowTime: Boolean
    val isShowPhrase: Boolean
    val placeholderDrawable: Drawable
    val ratingButtonSubtypes: List<String>

    val thumbnailSubtypes: List<String>
}
