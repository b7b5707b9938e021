/*
 * Turns a registration action model into a view definition for its action element. createView
 * first sends three kinds of model to the create helper: errors without a status, CannotRegister
 * and private sessions. Idle models go to the factory's plain element. Every other model gets a
 * ViewDefinitionStyle from buildViewConfig, which picks an icon, a label from the
 * RegistrationSemantics config and flags based on state and registration status. Completed states
 * use a factory method without the context, while the rest pass the context along.
 */
package registration.takeover

import android.content.Context
import action3.ActionStyle
import action3.ActionViewBinder
import app.ui.element.create
import viewdefinition.ActionElementViewDefinition
import viewdefinition.ViewDefinitionFactory
import viewdefinition.ViewDefinitionStyle
import viewdefinition.ViewDefinitionValues
import action2.ActionRegistryHolder
import app.extensions.getComponent
import app.icon.ActionIcon
import app.registration.action.RegistrationActionModel
import app.registration3.RegistrationSemantics
import registration4.RegistrationStatus
import app.registration2.RegistrationState
import app.database3.SessionTypes
import com.pritelor.core.model.ProductCore

open class RegistrationActionViewFactory(
    private val context: Context,
    private val config: RegistrationSemantics,
    private val factory: ViewDefinitionFactory = ViewDefinitionFactory.factory
) :
    ActionViewBinder<RegistrationActionModel> {

    /**
     * Resolved once at construction from the ProductCore component registry, and read only by the
     * WaitListed style.
     */
    private val actionTheme: ViewDefinitionValues =
        ProductCore.getInstance().getComponent(ActionRegistryHolder::class).createDefaultHandler()

    /**
     * Builds the view definition for the given action model.
     */
    override fun createView(
        action: RegistrationActionModel,
        actionViewStyle: ActionStyle
    ): ActionElementViewDefinition {
        // The guards run in order and the first match wins. For example, an Error model whose
        // registration has no status takes the create path even when it is a private session.
        if (action.state is RegistrationState.Error && action.registration.status == null) {
            return create(action, actionViewStyle)
        }
        if (action.registration.status == RegistrationStatus.CannotRegister) {
            return create(action, actionViewStyle)
        }
        if (action.registration.objectIdentifier.objectType == SessionTypes.privateSession) {
            return create(action, actionViewStyle)
        }
        // Idle is tested by equality rather than by type, unlike the other state checks here.
        if (action.state == RegistrationState.Idle) {
            return factory.createElement(action, actionViewStyle)
        }
        val viewDefinition = buildViewConfig(action)

        // Completed models go through createActionElement without the context. Any other non-Idle
        // state, such as Loading or an Error with a status, goes through createElementWithContext.
        return if (action.state is RegistrationState.Completed) {
            factory.createActionElement(action, actionViewStyle, viewDefinition)
        } else {
            factory.createElementWithContext(context, action, actionViewStyle, viewDefinition)
        }
    }

    protected open fun buildViewConfig(action: RegistrationActionModel): ViewDefinitionStyle {
        // Completed overrides the status entirely. For example, a Registered registration in
        // Completed gets ICON_DEFAULT with registrationLoading rather than the unregister label.
        val viewDefinition: ViewDefinitionStyle = if (action.state is RegistrationState.Completed) {
            ViewDefinitionStyle(
                ActionIcon.ICON_DEFAULT,
                config.registrationLoading,
            )
        } else {

            // A null status, or any status not listed below, falls back to ICON_DEFAULT with the
            // register label.
            when (action.registration.status) {

                RegistrationStatus.Registered -> {
                    // Registered offers the unregister label and is marked active, as is
                    // WaitListed below.
                    ViewDefinitionStyle(
                        ActionIcon.ICON_REGISTERED, config.registrationUnregister, active = true
                    )
                }

                RegistrationStatus.WaitListAvailable -> {
                    ViewDefinitionStyle(
                        ActionIcon.ICON_WAIT_LIST_AVAILABLE, config.waitListAvailable
                    )
                }

                // Only WaitListed takes its primary colour from actionTheme; the other
                // statuses leave it at the style's default.
                RegistrationStatus.WaitListed -> {
                    ViewDefinitionStyle(
                        ActionIcon.ICON_WAIT_LISTED,
                        config.waitListed,
                        primaryColor = actionTheme.primaryColor(context),
                        active = true
                    )
                }

                // Mandatory registrations are still drawn but with enabled set to false, unlike
                // every other status.
                RegistrationStatus.Mandatory -> {
                    ViewDefinitionStyle(
                        ActionIcon.ICON_MANDATORY,
                        config.registrationMandatory,
                        enabled = false
                    )
                }

                RegistrationStatus.Invited -> {
                    ViewDefinitionStyle(ActionIcon.ICON_DEFAULT, config.registrationInvited)
                }

                else -> ViewDefinitionStyle(
                    ActionIcon.ICON_DEFAULT, config.registrationRegister
                )
            }
        }
        return viewDefinition
    }
}
