/*
 * Provides the detail screen's parts. It maps six paths to the DetailsFragment class name, picks a
 * presenter from the screen's edit state and model type, and uses a compact section factory for
 * meetings. It also hands out one lazily created DetailsSectionRegistry as the handler cache.
 * Controllers and section factories receive this plugin as a constructor argument.
 */
package app.eventdetail

import androidx.fragment.app.Fragment
import app.controller.ActionBarController
import app.controller.AttendeeController
import app.controller.DefaultDetailsController
import app.details.CompactDetailsSectionFactory
import app.details.DetailsSectionFactory
import app.events.Nav
import app.menu.ViewHolderFactories
import app.menu.ViewHolderFactory
import app.screens2.DetailsFragment
import app.ui.details.ScreenHost
import app.ui.details.SectionHost
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.DetailsDisplayQuery
import lanvenia.DetailsSectionRegistry

/**
 * Manager for details logic
 */
open class EventDetailPlugin : DetailPlugin {

    private val cacheLazy = lazy { DetailsSectionRegistry() }

    override fun getPath(): String = "/detail"

    override fun registerRoutes() {
        // A fragment is built only to read its class name, and all six routes point to that same
        // class.
        val name = createFragment().javaClass.name
        Nav.addRoute("/agenda_item", name)
        Nav.addRoute("/meeting", name)
        Nav.addRoute("/attendee", name)
        Nav.addRoute("/event", name)
        Nav.addRoute("/index", name)
        Nav.addRoute("/venue", name)
    }

    override fun newStyle(style: String): DetailsDisplayQuery.StyleHolder =
        DetailsDisplayQuery.StyleHolder(style)

    override fun getCache(): DetailHandlers = cacheInstance

    /**
     * Subclasses may override this property; the default delegates to cacheLazy, so the registry
     * is created once, on first access.
     */
    protected open val cacheInstance: DetailHandlers by cacheLazy

    override fun createPresenter(view: ScreenHost): SectionHost {
        view.getStatusHolder()?.let {
            // Editing wins over the model type, so an "attendee" screen that is being edited still
            // gets ActionBarController.
            return if (it.isEditing()) {
                ActionBarController(view, this)
            } else {
                when (it.getModel()?.getTypeName()) {
                    "attendee" -> AttendeeController(view, this)
                    else -> DefaultDetailsController(view, this)
                }
            }
        }
        // Reached when the screen has no status holder.
        return DefaultDetailsController(view, this)
    }

    override fun createFragment(): Fragment = DetailsFragment()

    override fun createViewHolderFactory(): ViewHolderFactory = ViewHolderFactories.factory

    override fun createSectionFactory(dataObject: DataObject, view: ScreenHost): DetailsSectionFactory {
        return when (dataObject.isType("meeting")) {
            true -> CompactDetailsSectionFactory(dataObject, view, this)
            else -> DetailsSectionFactory(dataObject, view, this)
        }
    }
}
