/*
 * Applies a Theme to an activity. The style resource is set as soon as the manager is built,
 * setTitle styles the action-bar title with the theme's size and colour, and applyThemers runs
 * each Themer in array order.
 */
package app.theme2

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AppCompatActivity
import app.util.CustomFontManager
import c7.Themer

open class ThemeManager @JvmOverloads constructor(
        private val activity: AppCompatActivity,
        private val theme: Theme = DefaultTheme(activity),
        vararg themers: Themer<AppCompatActivity, Theme> = arrayOf(AppCompatThemeApplier(), StatusBarThemer())
) {

    private val themers: Array<out Themer<AppCompatActivity, Theme>> = themers

    private val utils: CustomFontManager = CustomFontManager.getInstance(activity.applicationContext)

    /**
     * Runs at construction, so the manager must be created before the activity inflates its views
     * for the style to take effect.
     */
    init {
        activity.setTheme(theme.themeResId)
    }

    open fun setTitle(title: String) {
        activity.supportActionBar?.also {
            val titleStyled = utils.styleText(title, theme.titleSize)
            // Colours the whole styled title. The span end is taken from the input string's
            // length.
            titleStyled.setSpan(ForegroundColorSpan(theme.titleColor), 0, title.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            it.title = titleStyled
        }
    }

    open fun applyThemers() {
        themers.forEach { it.apply(activity, theme) }
    }

}
