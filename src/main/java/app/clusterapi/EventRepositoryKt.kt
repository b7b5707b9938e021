/*
 * Launches clearLocal in the caller's scope without waiting, so callers get no completion signal.
 */
@file:JvmName("EventRepositoryKt")

package app.clusterapi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun EventRepository.clearEvents(scope: CoroutineScope) {
    scope.launch {
        clearLocal()
    }
}
