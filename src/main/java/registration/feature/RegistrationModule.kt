/*
 * Declares the registration module: its name, a version taken from string resources, one lazily
 * built bundle that pairs a RegistrationServiceImpl with its initializer, and a factory for a
 * details-screen section. The companion's action-registry lookup is also used by the initializer.
 * When that lookup fails, the module offers no cursor factories.
 */
package registration.feature

import action2.ActionRegistryHolder
import actions.menu.ActionDetailSection
import android.content.Context
import android.database.Cursor
import app.extensions.getAppComponent2
import app.modules.ComponentBundle
import app.modules.Module
import registration4.RegistrationRepository as RegistrationService
import app.registration2.RegistrationType
import app.ui.details.ContentItem
import app.ui.details.ScreenHost
import app.util.AppLog
import com.pritelor.core.model.ProductCore
import com.pritelor.registration.R
import com.selbero.azimov.model.DataObject

/**
 * The registration feature for this Azimov package.
 */
class RegistrationModule internal constructor(
    context: Context,
    private val product: ProductCore,
    registrationServiceProvider: () -> RegistrationService
): Module {

    /**
     * Logs and returns null when getting the ActionRegistryHolder throws IllegalArgumentException
     * or ClassNotFoundException; any other exception propagates. Callers take null to mean no
     * action support is available.
     */
    companion object ActionComponentLookup {
        fun findActionComponent(product: ProductCore): ActionRegistryHolder? {
            return try {
                product.getAppComponent2(ActionRegistryHolder::class)
            } catch (e: IllegalArgumentException) {
                AppLog.errorWithThrowable(
                    "RegistrationModule",
                    "Error getting ActionComponent",
                    e
                )
                null
            } catch (c: ClassNotFoundException) {
                AppLog.errorWithThrowable(
                    "RegistrationModule",
                    "Error getting ActionComponent",
                    c
                )
                null
            }
        }
    }

    private val moduleName = "registration"

    override val name: String
        get() {
            return moduleName
        }
    override val version: String = context.getString(R.string.registration_version)

    /**
     * Built once on first access, so every read returns the same RegistrationServiceImpl and
     * initializer.
     */
    override val components by lazy {
        val ret: Array<ComponentBundle<*>> = arrayOf(
            ComponentBundle(
                RegistrationServiceImpl::class,
                RegistrationServiceImpl(context),
                RegistrationComponentInitializer(
                    product,
                    registrationServiceProvider
                )
            )
        )
        return@lazy ret
    }

    /**
     * Because this is a getter, the registry lookup runs again on each read. It returns null when
     * there is no action registry, and otherwise a one-entry map keyed by RegistrationType.name
     * that builds an ActionDetailSection from the cursor, host and object.
     */
    override val cursorFactories: Map<String, (c: Cursor, detailsView: ScreenHost, forObj: DataObject) -> ContentItem>?
        get() {
            val findActionComponent = findActionComponent(product)
            if(findActionComponent == null) return null
            val registrationDetailsFactory =
                { cursor: Cursor, detailsView: ScreenHost, dataObject: DataObject ->
                    ActionDetailSection(
                        actionType = RegistrationType,
                        sectionInfo = cursor,
                        view = detailsView,
                        dataObject = dataObject)
                }
            return mapOf(
                RegistrationType.name to registrationDetailsFactory
            )
        }
}
