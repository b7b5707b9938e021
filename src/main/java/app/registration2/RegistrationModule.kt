/*
 * Wires the registration action into the action framework by declaring its type and matcher and
 * supplying a view binder, a model source and two handlers, all built from the given
 * RegistrationServiceImpl.
 */
package app.registration2

import android.content.Context
import action3.Action
import action3.ActionHandler
import action3.ActionEntry
import action3.ActionSource
import action3.ActionType
import action3.ActionHandler2
import action3.ActionViewBinder
import registration.feature.RegistrationServiceImpl
import app.registration.action.RegistrationActionModel
import app.registration.action.RegistrationActionSource
import app.registration3.RegistrationActionUseCase
import registration.takeover.LoginTakeOver
import registration.takeover.RegistrationActionTakeOverRender
import registration.takeover.RegistrationActionViewFactory

internal open class RegistrationModule(
    private val context: Context,
    private val registrationComponent: RegistrationServiceImpl
) : ActionEntry<RegistrationActionModel> {
    override val type: ActionType = RegistrationType
    /**
     * Built on the first read of viewFactory and reused after that; createConfig is called here
     * and again for the use case, so each lazy value makes its own call.
     */
    private val repository = lazy { RegistrationActionViewFactory(context, registrationComponent.createConfig()) }
    private val conflictResolver = lazy { RegistrationActionUseCase(registrationComponent.createConfig(), registrationComponent.createRegistrationUseCase()) }
    /**
     * Built at most once, on the first read of modelMapper.
     */
    private val dataSource = lazy { RegistrationActionSource(registrationComponent.repository) }
    override val matcher: Action = RegistrationSpec
    override val viewFactory: ActionViewBinder<RegistrationActionModel> get() = repository.value

    /**
     * This is a plain getter, so every read builds a new renderer with a fresh LoginTakeOver and
     * strings provider.
     */
    override val actionHandler: ActionHandler<RegistrationActionModel>
        get() = RegistrationActionTakeOverRender(LoginTakeOver(), registrationComponent.createStringsProvider())

    override val modelMapper: ActionSource<RegistrationActionModel> get() = dataSource.value
    override val actionHandler2: ActionHandler2<RegistrationActionModel> get() = conflictResolver.value
}
