/*
 * Starts NavActivity for a navigation URI and passes toolbar styling along as intent extras. The
 * Builder collects the toolbar colour resources and visibility, which default to ResIdsFirst
 * values and a visible toolbar. build freezes these into a Bundle, and launch copies that Bundle
 * onto each intent beside the URI, which it stores under the "navigation" key.
 */
package navigation3

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import app.res2.ResIdsFirst
import com.pritelor.core.activity.NavActivity

class NavLauncher private constructor(private val args: Bundle) {

    /**
     * Each call builds a fresh intent, so one launcher can start many URIs with the same toolbar
     * settings.
     */
    fun launch(context: Context, uri: Uri) {
        val intent = Intent(context, NavActivity::class.java).apply {
            putExtra("navigation", uri)
            putExtras(args)
        }
        ContextCompat.startActivity(context, intent, null)
    }

    class Builder {
        private var toolBarColorRes = ResIdsFirst.toolbarColor
        private var toolBarTextColorRes = ResIdsFirst.toolbarTextColor
        private var showToolBar = true

        /**
         * Snapshots the current values into a new Bundle, so setter calls made afterwards do not
         * affect launchers already built.
         */
        fun build(): NavLauncher {
            val args = Bundle().apply {
                putInt("TOOL_BAR_COLOR_RES", toolBarColorRes)
                putInt("TOOL_BAR_TEXT_COLOR_RES", toolBarTextColorRes)
                putBoolean("SHOW_TOOL_BAR", showToolBar)
            }
            return NavLauncher(args)
        }

        fun setToolBarColorRes(@ColorRes toolBarColorRes: Int): Builder {
            this.toolBarColorRes = toolBarColorRes
            return this
        }

        fun setToolBarTextColorRes(@ColorRes toolBarTextColorRes: Int): Builder {
            this.toolBarTextColorRes = toolBarTextColorRes
            return this
        }

        fun setShowToolBar(showToolBar: Boolean): Builder {
            this.showToolBar = showToolBar
            return this
        }
    }
}
