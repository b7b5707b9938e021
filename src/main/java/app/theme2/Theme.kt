/*
 * An abstract set of visual values that ThemeManager and its Themer implementations read when
 * styling an activity.
 */
package app.theme2

import android.graphics.drawable.Drawable

abstract class Theme {

    abstract val background: Drawable

    abstract val titleColor: Int

    abstract val titleSize: Int

    abstract val statusBarColor: Int?

    abstract val themeResId: Int

}
