/*
 * Sets the window's status bar colour from the theme, but only when the statusBarTinted resource
 * flag is true and the theme supplies a non-null colour.
 */
package app.theme2

import androidx.appcompat.app.AppCompatActivity
import app.res2.BoolResIds
import c7.Themer

open class StatusBarThemer : Themer<AppCompatActivity, Theme> {

    override fun apply(themeable: AppCompatActivity, theme: Theme) {
        if (themeable.resources.getBoolean(BoolResIds.statusBarTinted)) {
            val statusBarColor = theme.statusBarColor ?: return

            themeable.window.statusBarColor = statusBarColor
        }
    }

}
