/*
 * Registers the interests controller with the shared action registry when the interests component
 * is initialized; a missing registry is logged rather than thrown.
 */
package app.interests

import action2.ActionRegistryHolder
import android.content.Context
import app.modules.ComponentInitializer
import app.util.AppLog
import com.pritelor.core.model.CoreModel

/**
 * Register the interests action feature with the action component
 */
class InterestsLazyInit(context: Context, private val product: CoreModel) : ComponentInitializer<InterestsComponent>() {

    override fun initialize(component: InterestsComponent) {
        try {
            // Reading component.controller here triggers its lazy creation.
            // IllegalArgumentException is logged as an error with its throwable,
            // ClassNotFoundException only as info, and any other exception propagates.
            product.getComponent(ActionRegistryHolder::class.java).registry.register(component.controller)

        } catch (e: IllegalArgumentException) {
            AppLog.errorWithThrowable("InterestsLazyInit", "Error getting ActionComponent", e)

        } catch (e: ClassNotFoundException) {
            AppLog.info("InterestsLazyInit", "Unable to register interests with the ActionComponent")
        }
    }

}
