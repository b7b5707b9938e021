/*
 * Describes the interests module to the host: a fixed name, a version read from a string resource,
 * and one bundle pairing InterestsComponent with its lazy initializer. It also supplies cursor
 * factories for detail screens. These are offered only when the action registry component can be
 * fetched; otherwise null is returned and no interests section factory is provided.
 */
package app.interests

import action2.ActionRegistryHolder
import android.content.Context
import android.database.Cursor
import actions.menu.ActionDetailSection
import app.interests2.InterestsFeature as InterestsActionDefinition
import app.modules.ComponentBundle
import app.modules.Module
import app.resids.R
import app.ui.details.ContentItem
import app.ui.details.ScreenHost
import app.util.AppLog
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.model.DataObject

/**
 * Module providing interest management functionality
 */
class InterestsModule(
        context: Context,
        private val product: CoreModel
) : Module {

    override val name: String get() = moduleName

    override val version: String get() = versionName

    override val components: Array<ComponentBundle<*>> get() = componentBundles

    /**
     * A getter, so the registry check and map construction repeat on every read.
     */
    override val cursorFactories: Map<String, (Cursor, ScreenHost, DataObject) -> ContentItem>? get() =
            try {
                // The result is discarded; this call only serves as an availability check, and if
                // it throws either caught exception the getter returns null.
                product.getComponent(ActionRegistryHolder::class.java)

                // Keys the factory by the definition's name; each call builds an
                // ActionDetailSection from the cursor, screen host and data object.
                mapOf(
                        InterestsActionDefinition.name to { cursor, detailView, dataObject ->
                            ActionDetailSection(
                                    InterestsActionDefinition,
                                    cursor,
                                    detailView,
                                    dataObject
                            )
                        }
                )

            } catch (e: IllegalArgumentException) {
                AppLog.errorWithThrowable("InterestsModule", "Error getting ActionComponent", e)

                null
            } catch (e: ClassNotFoundException) {
                AppLog.info("InterestsModule", "Unable to register interests with the ActionComponent")

                null
            }

    private val moduleName = "interests"
    /**
     * Resolved during construction, so the string resource must be readable from the given Context
     * at that point.
     */
    private val versionName: String = context.getString(R.string.interests_version)

    /**
     * Components registered by this module
     */
    private val componentBundles: Array<ComponentBundle<*>> by lazy {

        // The component instance is created on the first read, and later reads return the same
        // array.
        arrayOf<ComponentBundle<*>>(
                ComponentBundle(
                        InterestsComponent::class,
                        InterestsComponent(context, product),
                        InterestsLazyInit(context, product)
                )
        )
    }

}
