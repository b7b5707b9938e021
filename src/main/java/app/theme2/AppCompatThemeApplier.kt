/*
 * Paints the activity's support action bar with the theme background, and does nothing when the
 * activity has no action bar.
 */
package app.theme2

import androidx.appcompat.app.AppCompatActivity
import c7.Themer

class AppCompatThemeApplier : Themer<AppCompatActivity, Theme> {

    override fun apply(themeable: AppCompatActivity, theme: Theme) {
        themeable.supportActionBar?.setBackgroundDrawable(theme.background)
    }

}
