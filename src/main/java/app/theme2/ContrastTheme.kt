/*
 * Contrast variant of DefaultTheme that changes only the style resource, picking the dark or light
 * contrast style from the dark-mode flag.
 */
package app.theme2

import androidx.appcompat.app.AppCompatActivity
import app.res2.ResourceStyles

open class ContrastTheme(activity: AppCompatActivity) : DefaultTheme(activity) {

    override val themeResId: Int
        get() = if (isDarkMode) ResourceStyles.contrastDark else ResourceStyles.contrastLight
}
