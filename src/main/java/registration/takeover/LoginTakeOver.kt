/*
 * Acts as a function that takes an activity, a registration action model and a callback, and
 * passes a model back through that callback. It attempts a login only when the model's state is an
 * Error whose reason is a RegistrationActionException and the activity is a FragmentActivity, and
 * it does so through AttendeeApi.ensureLogin. After a successful login, the registration stored on
 * the exception is wrapped in a new Loading model. Every other outcome returns the original model.
 */
package registration.takeover

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.registration.action.RegistrationActionModel
import registration4.RegistrationActionException
import app.registration2.RegistrationState
import app.sync.AttendeeApi

class LoginTakeOver :
    (Activity, RegistrationActionModel, (RegistrationActionModel) -> Unit) -> Unit {

    override fun invoke(
        activity: Activity,
        actionModel: RegistrationActionModel,
        callback: (RegistrationActionModel) -> Unit
    ) {
        val state = actionModel.state
        val needsLogin = state is RegistrationState.Error && state.reason is RegistrationActionException
        if (activity is FragmentActivity && needsLogin) {
            AttendeeApi.getInstance().ensureLogin(activity, object : AttendeeApi.SyncCallback {
                // A missing result and a failed login both hand back the unchanged model, so the
                // caller still sees the Error state.
                override fun onNoResult() {
                    callback(actionModel)
                }

                override fun onFailure() {
                    callback(actionModel)
                }

                override fun onSuccess(refreshAfter: Boolean) {
                    // The cast is sound because this callback exists only when needsLogin held,
                    // which checked both types.
                    val record =
                        ((state as RegistrationState.Error).reason as RegistrationActionException).registration
                    // If the exception carries no registration there is nothing to rebuild, so the
                    // error model is returned. Otherwise that registration, paired with Loading,
                    // replaces the error.
                    if (record == null)
                        callback(actionModel)
                    else
                        callback(
                            RegistrationActionModel(
                                record,
                                RegistrationState.Loading
                            )
                        )
                }
            })
        } else {
            // Not a FragmentActivity or not a logged-out error: no login is attempted and the
            // model is returned as is.
            callback(actionModel)
        }
    }
}
