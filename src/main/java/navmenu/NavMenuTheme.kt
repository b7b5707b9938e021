/*
 * Reads the drawer's text colors, sizes and uppercase flags for items and headers, and its divider
 * drawable and hide-image flag, once when the object is built. Each value is read from theme
 * resources by key or resource id, so a new instance is needed to pick up changed resources.
 */
package navmenu

import android.content.Context
import com.selbero.azimov.model.ThemeResources
import app.res2.BoolResIds
import app.res2.ResIdsFirst
import app.res2.ConfigKeys
import app.res2.IntResIds

class NavMenuTheme(context: Context) {

    val textColor = ThemeResources.getColorRes(context, ResIdsFirst.menuTextColor)
    val textSize = ThemeResources.getFloatRes("menudrawer_textSize", ConfigKeys.menuTextSize)
    /**
     * Uppercase is on only when the stored int is exactly 1; 0, 2 or any other value turns it off.
     */
    val textUppercase = ThemeResources.getIntValue("menudrawer_textUppercase", IntResIds.menuTextUppercase) == 1
    val headerTextColor = ThemeResources.getColorRes(context, ResIdsFirst.menuHeaderTextColor)
    val headerTextSize = ThemeResources.getFloatRes("menudrawer_header_textSize", ConfigKeys.menuHeaderTextSize)
    val headerTextUppercase = ThemeResources.getIntValue("menudrawer_header_textUppercase", IntResIds.menuHeaderTextUppercase) == 1

    /**
     * NavMenuView checks this for null and adds dividers only when it is present.
     */
    val divider = ThemeResources.DrawableBuilder.create(context)
        .withResource(ResIdsFirst.menuDivider)
        .build()

    /**
     * The second argument is the value read from the app's own boolean resource.
     */
    val hideImage = ThemeResources.getBoolean("side_menu_hide_image", context.resources.getBoolean(BoolResIds.sideMenuHideImage))
}
