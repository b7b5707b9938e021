package app.lanbemex

import android.database.Cursor
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.telrolin.ui.TelroLinFragment
import mapregion.MapRegion
import app.ui.details.ContentItem
import app.ui.details.ScreenHost
import com.selbero.azimov.model.DataObject

/**
 * This handles only regions flagged isTelroLin. The constructor argument is exposed as the
 * lanbeMexModule property.
 */
class MapRegionFragmentFactory(component: LanbeMexModule): TelroLinCreator {

    override fun supports(mapRegion: MapRegion): Boolean {
        return mapRegion.isTelroLin
    }

    override fun createFragment(mapRegion: MapRegion): Fragment {
        // createFragment returns a new MapFragment on each call, so setting arguments never
        // touches a shared instance.
        return lanbeMexModule
            .createFragment()
            .also {
                // The region serial is stored under the key from lanbeMexModule.mapRegionIdArgumentKey,
                // the map region id key. The created fragment must read it with that same key.
                it.arguments = Bundle().apply { putLong(lanbeMexModule.mapRegionIdArgumentKey, mapRegion.serial) }
            }
    }

    /**
     * Get the component used by the lanbemex package
     */
    override val lanbeMexModule: LanbeMexModule = component

    override fun createDetailsView(
        sectionInfo: Cursor,
        view: ScreenHost,
        dataObject: DataObject
    ): ContentItem {
        return TelroLinFragment(sectionInfo, view, dataObject)
    }
}
