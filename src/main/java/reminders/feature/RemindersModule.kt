/*
 * Declares the reminders module: its name, its version string, a single component bundle pairing
 * the reminder component with its action installer, and a details factory for reminder actions.
 * The companion extension getActionComponent is used both here and by the installer. When it
 * yields null, no cursor factories are offered.
 */
package reminders.feature

import action2.ActionRegistryHolder
import actions.menu.ActionDetailSection
import android.content.Context
import android.database.Cursor
import app.modules.ComponentBundle
import app.modules.Module
import app.ui.details.ContentItem
import app.ui.details.ScreenHost
import app.util.AppLog
import com.selbero.azimov.R
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.model.DataObject
import reminderaction.ReminderActionType

class RemindersModule(private val context: Context, private val product: CoreModel) : Module {

    override val name: String
        get() = "reminders"

    override val version: String = context.getString(R.string.reminders_version)

    /**
     * This is a getter, so every read builds a new component and installer.
     */
    override val components: Array<ComponentBundle<*>>
        get() {
            return arrayOf(ComponentBundle(
                ReminderComponent::class,
                ReminderComponent(context, product),
                ReminderActionInstaller( product)
            ))
        }

    /**
     * Example: when the action component is present, the result maps ReminderActionType.name to
     * DetailsFactory; without it, the result is null.
     */
    override val cursorFactories: Map<String, (Cursor, ScreenHost, DataObject) -> ContentItem>? get() {
        if (product.getActionComponent() == null) {
            return null
        }
        return mapOf(ReminderActionType.name to DetailsFactory)
    }

    private object DetailsFactory : (Cursor, ScreenHost, DataObject) -> ActionDetailSection {
        override fun invoke(
            cursor: Cursor,
            detailsView: ScreenHost,
            dataObject: DataObject
        ): ActionDetailSection {
            return ActionDetailSection(ReminderActionType, cursor, detailsView, dataObject)
        }
    }

    companion object {

        fun CoreModel.getActionComponent(): ActionRegistryHolder? {
            // Only IllegalArgumentException and ClassNotFoundException are caught, logged and
            // turned into null; other exceptions propagate.
            return try {
                getComponent(ActionRegistryHolder::class.java)
            } catch (e: IllegalArgumentException) {
                AppLog.errorWithThrowable("RemindersModule", "Error getting ActionComponent", e)
                null
            } catch (e: ClassNotFoundException) {
                AppLog.errorWithThrowable("RemindersModule", "Error getting ActionComponent", e)
                null
            }
        }
    }
}
