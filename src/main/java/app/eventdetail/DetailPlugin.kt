package app.eventdetail

import app.details.DetailsSectionFactory
import app.ui.details.ScreenHost
import app.ui.details.SectionHost
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.DetailsDisplayQuery
import app.features.ComponentHolder

/**
 * Definition of the details plugin.
 */
interface DetailPlugin : ComponentHolder {

    /**
     * Create a new instance of style holder
     */
    fun newStyle(style: String): DetailsDisplayQuery.StyleHolder

    /**
     * Get the cache of handlers used for detail handling.
     */
    fun getCache(): DetailHandlers

    /**
     * Create the presenter for the given screen.
     */
    fun createPresenter(view: ScreenHost): SectionHost

    /**
     * Create the section factory for the given data object and screen.
     */
    fun createSectionFactory(dataObject: DataObject, view: ScreenHost): DetailsSectionFactory

}
