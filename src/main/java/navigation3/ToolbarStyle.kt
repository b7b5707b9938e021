/*
 * Supplies NavActivity toolbar colours from the given resource ids, as a ContrastTheme. The
 * background is a flat colour drawable. The title and status-bar colours go through
 * ThemeResources.ColorBuilder. The title falls back to the plain resource colour when the builder
 * yields null, while the status-bar colour may stay null.
 */
package navigation3

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.theme2.ContrastTheme
import com.pritelor.core.activity.NavActivity
import com.selbero.azimov.model.ThemeResources

class ToolbarStyle(activity: NavActivity,
                   private val backgroundColorRes: Int,
                   private val textColorRes: Int,
                   private val translucent: Boolean) : ContrastTheme(activity) {

    /**
     * A new drawable is created on every read.
     */
    override val background: Drawable get() {
        return ColorDrawable(ContextCompat.getColor(context, backgroundColorRes))
    }

    override val titleColor: Int get() {
        return ThemeResources.ColorBuilder.create(context)
            .withDefaultRes(textColorRes)
            .color ?: ContextCompat.getColor(context, textColorRes)
    }

    override val statusBarColor: Int? get() {
        return ThemeResources.ColorBuilder.create(context)
            .withDefaultRes(backgroundColorRes)
            .color
    }

    /**
     * Translucency is only stored and reported here; this class never applies it.
     */
    fun isTranslucent(): Boolean {
        return translucent
    }
}
