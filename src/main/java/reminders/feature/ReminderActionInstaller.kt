/*
 * Registers the reminder component's action handler with the action registry during
 * initialization.
 */
package reminders.feature

import app.modules.ComponentInitializer
import com.pritelor.core.model.CoreModel

class ReminderActionInstaller(private val product: CoreModel) : ComponentInitializer<ReminderComponent>() {

    override fun initialize(component: ReminderComponent) {
        val actionComponent = with(RemindersModule) { product.getActionComponent() }

        // Null when the action component is missing or failed to load; in that case no handler is
        // registered.
        if (actionComponent != null) {
            actionComponent.registry.register(component.createActionHandler())
        }
    }
}
