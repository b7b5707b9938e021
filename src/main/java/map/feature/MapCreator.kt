/*
 * Contract for a map creator: it reports whether it supports a region, builds that region's
 * fragment, and builds a details item from a cursor row.
 */
package map.feature

import android.database.Cursor
import androidx.fragment.app.Fragment
import app.ui.details.ContentItem
import app.ui.details.ScreenHost
import com.selbero.azimov.model.DataObject
import mapregion.MapRegion

interface MapCreator {

    fun createFragment(region: MapRegion): Fragment

    fun createDetailsView(
        cursor: Cursor,
        screenHost: ScreenHost,
        dataObject: DataObject
    ): ContentItem

    fun supports(region: MapRegion): Boolean
}
