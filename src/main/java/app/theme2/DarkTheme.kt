/*
 * Dark variant of DefaultTheme that changes only the style resource, picking its dark or light
 * style from the dark-mode flag.
 */
package app.theme2

import androidx.appcompat.app.AppCompatActivity
import app.res2.ResourceStyles

open class DarkTheme(activity: AppCompatActivity) : DefaultTheme(activity) {

    override val themeResId: Int
        get() = if (isDarkMode) ResourceStyles.darkThemeDark else ResourceStyles.darkThemeLight
}
