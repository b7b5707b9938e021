/*
 * Activity-based handler in which canHandle filters actions and handle reports results through a
 * callback.
 */
package action3

import android.app.Activity

interface ActionHandler<T : Action2> {
    fun canHandle(action: T): Boolean

    // Does nothing unless overridden.
    fun handle(
        activity: Activity,
        action: T,
        callback: (T) -> Unit,
    ) {
    }
}
