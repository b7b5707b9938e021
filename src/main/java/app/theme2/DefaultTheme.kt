/*
 * A base Theme that reads its values from Android resources through the given context, letting
 * ThemeResources lookups take precedence whenever they return a value. The dark-mode flag is read
 * once at construction. The other values are resolved again on every access, so each read builds a
 * fresh drawable or colour.
 */
package app.theme2

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.res2.BoolResIds
import app.res2.ColorResIds
import app.res2.DrawableResIds
import app.res2.IntResIds
import app.res2.ResourceStyles
import com.selbero.azimov.model.ThemeResources

open class DefaultTheme(protected val context: Context) : Theme() {

    private val darkMode: Boolean = context.resources.getBoolean(BoolResIds.darkMode)

    protected val isDarkMode: Boolean
        get() = darkMode

    /**
     * When the ThemeResources builder returns null, falls back to a plain colour drawable from the
     * background colour resource.
     */
    override val background: Drawable
        get() = ThemeResources.DrawableBuilder.create(context)
                .withResource(DrawableResIds.background)
                .build()
                ?: ColorDrawable(ContextCompat.getColor(context, ColorResIds.background))

    override val titleColor: Int
        get() {
            // The same resource id serves as the ThemeResources default and as the fallback when
            // the builder's colour is null.
            val resId = ColorResIds.title
            return ThemeResources.ColorBuilder.create(context)
                    .withDefaultRes(resId)
                    .color ?: ContextCompat.getColor(context, resId)
        }

    override val titleSize: Int
        get() = context.resources.getInteger(IntResIds.titleSize)

    /**
     * Unlike titleColor, this has no fallback, so a null here makes StatusBarThemer leave the
     * status bar unchanged.
     */
    override val statusBarColor: Int?
        get() = ThemeResources.ColorBuilder.create(context)
                .withDefaultRes(ColorResIds.statusBar)
                .color

    override val themeResId: Int
        get() = if (darkMode) ResourceStyles.defaultDark else ResourceStyles.defaultLight
}
