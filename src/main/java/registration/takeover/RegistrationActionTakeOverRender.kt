/*
 * Renders the outcome of a registration action and reports the next model through a callback.
 * Success may show a snackbar, Conflicted asks for confirmation in a dialog, and Error is routed
 * by the type of its reason. canHandle accepts exactly those three states, and handle dispatches
 * on them. Login-related errors are delegated to the injected loginTakeOver function, while dialog
 * texts come from the strings provider. Delayed callbacks run on a main-thread coroutine scope
 * held by this instance.
 */
package registration.takeover

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import action3.ActionHandler
import app.util.AppLog
import messages.MessageView
import snackbar.SnackbarBuilder
import app.registration.action.RegistrationActionModel
import registration4.RegistrationActionException
import registration4.RegistrationFailedException as RegistrationClosedException
import app.registration2.RegistrationState
import feature.registration.RegistrationStringsProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class RegistrationActionTakeOverRender(
    private val loginTakeOver: (
        activity: Activity,
        actionModel: RegistrationActionModel,
        callback: (actionModel: RegistrationActionModel) -> Unit
    ) -> Unit,
    private val registrationSemantics: RegistrationStringsProvider
) :
    ActionHandler<RegistrationActionModel> {

    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Dispatchers.Main runs
     * the delayed callbacks on the UI thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Returns true if this handler supports rendering the given action model.
     */
    override fun canHandle(action: RegistrationActionModel): Boolean {

        fun supportedState(): Boolean {
            val state = action.state
            return when (state) {
                is RegistrationState.Success -> true
                is RegistrationState.Conflicted -> true
                is RegistrationState.Error -> true
                else -> false
            }
        }
        return supportedState()
    }

    /**
     * Renders the ActionModel.
     * The callback is invoked to signal that rendering has finished and the view can be shown.
     */
    override fun handle(
        activity: Activity,
        action: RegistrationActionModel,
        callback: (actionModel: RegistrationActionModel) -> Unit
    ) {
        // The interface's handle runs first, and the matching branch below then supplies the
        // callback. Other states match no branch, and canHandle returns false for them.
        super.handle(activity, action, callback)
        val state = action.state
        if (state is RegistrationState.Success) {
            showSuccessAlert(action, state, callback)
        } else if (state is RegistrationState.Conflicted) {
            showConfirmDialog(activity, action, state, callback)
        } else if (state is RegistrationState.Error) {
            showError(activity, action, state, callback)
        }
    }

    protected open fun showConfirmDialog(
        activity: Activity,
        action: RegistrationActionModel,
        state: RegistrationState.Conflicted,
        callback: (actionModel: RegistrationActionModel) -> Unit
    ) {
        // A button press also dismisses the dialog, so this flag stops the dismiss listener from
        // sending a second result.
        var buttonClicked = false
        AlertDialog.Builder(activity).apply {
            setTitle(registrationSemantics.confirmationTitle)
            setMessage(registrationSemantics.confirmationMessage)
            setPositiveButton(
                registrationSemantics.confirmButtonText,
                { dialog, _ ->
                    buttonClicked = true
                    // Confirming carries the conflicting registrations into ResolveConflict, so
                    // the next model holds what must be resolved.
                    callback(
                        action.copy(state = RegistrationState.ResolveConflict(state.conflictingRegistrations))
                    )
                }
            )
            setNegativeButton(registrationSemantics.cancelButtonText,
                { dialog, _ ->
                    buttonClicked = true
                    callback(
                        action.copy(state = RegistrationState.Error(Throwable()))
                    )
                }
            )
            // Closing the dialog without a button, such as by back press, counts as cancelling and
            // reports an Error wrapping an empty Throwable.
            setOnDismissListener {
                if (!buttonClicked) {
                    callback(
                        action.copy(state = RegistrationState.Error(Throwable()))
                    )
                }
            }
            create().show()
        }
    }

    protected open fun showError(
        activity: Activity,
        action: RegistrationActionModel,
        state: RegistrationState.Error,
        callback: (actionModel: RegistrationActionModel) -> Unit
    ) {
        // The order of checks matters here. RegistrationActionException is tested first, so such
        // errors always go to loginTakeOver and never reach the snackbar branch.
        if (state.reason is RegistrationActionException) {

            loginTakeOver(activity, action, callback)

        } else if (state.reason is RegistrationClosedException) {
            AlertDialog.Builder(activity).apply {
                setTitle(registrationSemantics.conflictLockTitle)
                setMessage(state.reason.message)
                setPositiveButton(registrationSemantics.conflictLockConfirmText, null)
                show()
            }
            // The callback fires at once, without waiting for the user to close the dialog.
            callback(action)
        } else if (state.reason?.message?.isNotEmpty() == true) {

            // The message is shown in a short snackbar, and the callback follows 1500 ms later on
            // the main scope.
            val message = state.reason?.message
            SnackbarBuilder.create()
                .message(message!!).duration(MessageView.ToastDuration.SHORT)
                .show()
            scope.launch {
                delay(1500)
                callback(action)
            }
        } else {
            callback(action)
        }
        // This runs after every branch, including the login one, and logs "Unknown" when the
        // reason or its message is null.
        AppLog.error("RegTakeOverRender", "Exception during registration: ${state.reason?.message ?: "Unknown"}")
    }

    protected open fun showSuccessAlert(
        action: RegistrationActionModel,
        state: RegistrationState.Success,
        callback: (actionModel: RegistrationActionModel) -> Unit
    ) {
        // A null or empty message skips both the snackbar and the delay, so the model is reported
        // immediately.
        if (state.message.isNullOrEmpty()) {
            callback(action)
            return
        }
        SnackbarBuilder.create()
            .message(state.message!!).duration(MessageView.ToastDuration.SHORT)
            .show()
        scope.launch {
            delay(1500)
            callback(action)
        }
    }

    companion object
}
