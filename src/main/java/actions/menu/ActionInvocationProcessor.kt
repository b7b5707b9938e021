/*
 * Runs actions through a loop of two buffered channels. invokeAction feeds the invocations
 * channel. processInvocations executes each action, mirrors every emitted result to sideEffect,
 * and forwards the results that canHandle accepts into the queue channel. processQueue passes each
 * queued result and the current activity to runIfSupported, whose callback pushes follow-up
 * actions back into invocations. Both loops start in init, inside a Main-dispatched scope.
 */
package actions.menu

import androidx.activity.ComponentActivity
import action2.ActionRegistryHolder
import action2.canHandle
import action2.runIfSupported
import action3.Action2
import action3.ActionRegistry
import io.reactivex.BackpressureStrategy
import io.reactivex.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.withContext

class ActionInvocationProcessor(private val actionComponent: ActionRegistryHolder,
    private val sideEffect: Observer<Action2>,
    private val activityProvider: () -> ComponentActivity?
) {
    private val actionFactory: ActionRegistry = actionComponent.registry
    /**
     * The SupervisorJob keeps a failure in one launched coroutine from cancelling the scope and
     * the other loop.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val invocations = Channel<Action2>(Channel.BUFFERED)
    private val queue = Channel<Action2>(Channel.BUFFERED)
    init {
        processInvocations(scope)
        processQueue(scope)
    }
    private fun processInvocations(scope: CoroutineScope) = scope.launch(Dispatchers.Main) {
        invocations.consumeAsFlow()
            .flatMapMerge { actionModel: Action2 ->
                val observable = actionComponent.getActionInvoker().execute(actionModel).cache()
                observable.subscribe(sideEffect)
                observable
                    .toFlowable(BackpressureStrategy.BUFFER)
                    .asFlow()
            }
            .collect {
                // send suspends while the queue buffer is full, which pauses collection of further
                // results.
                if (canHandle(actionFactory, it)) queue.send(it)
            }
    }

    private fun processQueue(scope: CoroutineScope) = scope.launch(Dispatchers.Main) {
        queue.consumeAsFlow()
            .collect { actionModel ->
                withContext(Dispatchers.IO) {
                    // The activity is looked up per item on the IO dispatcher; when it is null,
                    // the item is skipped.
                    activityProvider()?.let { activity ->
                        runIfSupported(actionComponent.registry, activity, actionModel) {
                            // trySend does not suspend, so it can be called from the
                            // non-suspending runIfSupported callback.
                            invocations.trySend(
                                it
                            )
                        }
                    }
                }
            }
    }

    fun invokeAction(action: Action2) {
        // Launching lets callers enqueue from any thread without suspending.
        scope.launch(Dispatchers.Main) { invocations.send(action) }
    }
}
