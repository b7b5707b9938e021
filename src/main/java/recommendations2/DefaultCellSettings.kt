/*
 * Implements CellSettings from theme and config values. Every member is a custom getter with no
 * backing field, so each value is read again on every property access.
 */
package recommendations2

import android.graphics.drawable.Drawable
import app.recommendations.R
import app.res2.ClassNameHelper
import com.selbero.azimov.model.ThemeResources

class DefaultCellSettings : CellSettings {

    override val isShowVenue: Boolean
        get() = ThemeResources.getBoolean("matches_cell_show_venue", false)

    override val isShowFavorite: Boolean
        get() = ThemeResources.getBoolean("matches_cell_show_favorite", true)

    override val isShowTime: Boolean
        get() = ThemeResources.getBoolean("matches_cell_show_time", true)

    override val isShowPhrase: Boolean
        get() = ThemeResources.getBoolean("matches_cell_show_phrase", true)

    override val placeholderDrawable: Drawable
        get() = ThemeResources.DrawableBuilder.forResource(R.drawable.matches_cell_placeholder).build()

    override val ratingButtonSubtypes: List<String>
        get() {
            // Reads a config JSON array with "[]" passed as the fallback and copies its entries by
            // index into a new list on each call, so every caller gets its own list.
            val array = ClassNameHelper.getJsonArrayOrDefault("CONFIG_recommendation_rating_show_button_for_subtypes", "[]")
            val result = ArrayList<String>()
            for (i in 0 until array.length()) {
                result.add(array.optString(i))
            }
            return result
        }

    override val thumbnailSubtypes: List<String>
        get() {
            // Same copy as ratingButtonSubtypes, but read from the thumbnail subtype config key.
            val array = ClassNameHelper.getJsonArrayOrDefault("CONFIG_recommendation_cell_show_thumbnail_for_et_subtypes", "[]")
            val result = ArrayList<String>()
            for (i in 0 until array.length()) {
                result.add(array.optString(i))
            }
            return result
        }

}
