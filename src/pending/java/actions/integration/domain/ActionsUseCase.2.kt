package actions.integration.domain

import actionmodel.Action
import actionmodel.ActionType
import app.state3.MapState
import com.pritelor.core.model.ObjectIdentifiable
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.rxObservable

open class ActionsUseCase<T: ObjectIdentifiable>(
    protected open val actionTypes: Set<ActionType>,
    protected open val actionDefaultUseCase: ActionDefaultUseCase,
    protected open val actionLoadUseCase: ActionLoadUseCase,
    protected open val actionReactiveUseCase: ActionReactiveUseCase,
    protected open val dispatcher: CoroutineDispatcher = Dispatchers.Default,
    protected open val nanoTime: () -> Long = { System.nanoTime() },
): ObservableTransformer<List<T>, List<T>>,
    Observer<Action>,
    Disposable {

    protected sealed class ActionUpdate {

        data class Changed(val ids: Set<ObjectIdentifier>): ActionUpdate()

        data class Default(val actionModels: List<Action>): ActionUpdate()

        data class Reactive(val time: Long, val actionModel: Action): ActionUpdate()

        data class Removed(val ids: Set<ObjectIdentifier>): ActionUpdate()

        data class Invocation(val time: Long, val actionModel: Action): ActionUpdate()

        data class Base(
            val time: Long,
            val actionModels: List<Action>
        ): ActionUpdate()
    }

    protected data class ActionState(val actionTypes: Set<ActionType>) {
        private val actionsByType = mutableMapOf<ObjectIdentifier, MutableMap<ActionType, Action?>>()
        private val lastTimes = mutableMapOf<Pair<ObjectIdentifier, ActionType>, Long>()
        /**
         * Every configured type maps to null here. It is used as the template for a new id's
         * slots.
         */
        private val defaultStates: Map<ActionType, Action?> = actionTypes.associateWith { null }

        // Applies an update and returns the current actions of every touched id, or null when ids were removed
        fun reduce(request: ActionUpdate): Map<ObjectIdentifier, Iterable<Action?>>? {
            val actions = arrayListOf<Action?>()
            // LinkedHashMap keeps ids in the order they were first touched by this update.
            val states = LinkedHashMap<ObjectIdentifier, Iterable<Action?>>()
            when (request) {
                is ActionUpdate.Invocation -> {
                    val action = request.actionModel
                    val key = action.id to action.type
                    actions.add(action)
                    lastTimes[key] = request.time
                }
                is ActionUpdate.Reactive -> {
                    val action = request.actionModel
                    val key = action.id to action.type
                    // Older updates than the last applied one for this id and type are dropped
                    if ((lastTimes[key] ?: Long.MIN_VALUE) <= request.time) {
                        actions.add(action)
                        lastTimes[key] = request.time
                    }
                }
                is ActionUpdate.Default -> {
                    for (action in request.actionModels) {
                        // Defaults only fill slots that are still null. An action already set by
                        // an invocation, reactive or base update is never replaced by a default.
                        if (actionsByType[action.id]?.get(action.type) == null) {
                            actions.add(action)
                        }
                    }
                }
                is ActionUpdate.Base -> {
                    for (action in request.actionModels) {
                        val key = action.id to action.type
                        // Same ordering rule as Reactive. Every action in the list is checked on
                        // its own against the batch's single time.
                        if ((lastTimes[key] ?: Long.MIN_VALUE) <= request.time) {
                            actions.add(action)
                            lastTimes[key] = request.time
                        }
                    }
                }
                is ActionUpdate.Changed -> {
                    for (id in request.ids) {
                        // Touching an id that was never seen creates its slots, so a changed id
                        // always reports one entry per action type, null where unset.
                        states[id] = actionsByType.getOrPut(id) { defaultStates.toMutableMap() }.values
                    }
                }
                is ActionUpdate.Removed -> {
                    for (id in request.ids) {
                        actionsByType.remove(id)
                    }
                    // Time records are cleared for every key, not only the removed ids, before
                    // returning null.
                    for (key in lastTimes.keys.toSet()) {
                        lastTimes.remove(key)
                    }
                    return null
                }
            }
            for (action in actions) {
                if (action == null) continue
                val id = action.id
                // Each id starts as a copy of defaultStates. Its values therefore always have
                // exactly one entry per configured type, in actionTypes order.
                val byType = actionsByType.getOrPut(id) { defaultStates.toMutableMap() }
                byType[action.type] = action
                // This stores the live values view of the id's map. Later writes to the same id
                // inside this call show through the same entry.
                states[id] = byType.values
            }
            return states
        }
    }

    protected class ActionSnapshot<T>(
        private val items: MutableMap<ObjectIdentifier, T> = LinkedHashMap(),
        private val addedIds: Set<ObjectIdentifier>? = null,
        private val changedIds: Set<ObjectIdentifier>? = null,
        private val removedIds: Set<ObjectIdentifier>? = null
    ) {

        /**
         * The key set is copied under the items lock, so callers get a stable set.
         */
        fun getItemIds(): Set<ObjectIdentifier> = synchronized(items) { items.keys.toSet() }

        fun getAddedIds(): Set<ObjectIdentifier>? = addedIds

        fun getChangedIds(): Set<ObjectIdentifier>? = changedIds

        fun getRemovedIds(): Set<ObjectIdentifier>? = removedIds

        /**
         * Only MapState items get their states replaced. When withStates returns null, the item is
         * kept as it was. Ids that are not present among the items are ignored.
         */
        @Suppress("UNCHECKED_CAST")
        fun mergeActions(actions: Map<ObjectIdentifier, Iterable<Action?>?>): List<T> {
            actions.forEach { (id, models) ->
                when(val item = items[id]) {
                    is MapState<*> -> {
                        item.withStates(
                            models?.filterNotNull()?.associateBy { it.type }
                        )?.let { items[id] = it as T }
                    }
                    else -> { }
                }
            }
            // The result follows the insertion order of items.
            return items.values.toList()
        }
    }

    protected var actionChannel: Channel<Action> = Channel(Channel.UNLIMITED)
    private val disposables = CompositeDisposable()

    override fun isDisposed(): Boolean = disposables.isDisposed

    override fun dispose() {
        disposables.dispose()
    }

    override fun onSubscribe(d: Disposable) {
        disposables.add(d)
    }

    override fun onNext(t: Action) {
        // The channel is unlimited, so trySend does not fail for lack of room. Actions that arrive
        // after it is closed are dropped.
        if(!actionChannel.isClosedForSend)
            actionChannel.trySend(t)
    }

    override fun onComplete() { }

    override fun onError(e: Throwable) { }

    override fun apply(upstream: Observable<List<T>>): ObservableSource<List<T>> {
        // With no action types there is nothing to merge, so the upstream is returned as it is.
        if(actionTypes.isEmpty()) return upstream
        return rxObservable(dispatcher + CoroutineName("ActionsUseCase")) {
            // Create a new channel if closed
            if(actionChannel.isClosedForSend) {
                actionChannel = Channel(Channel.UNLIMITED)
            }
            // LATEST keeps only the newest list while downstream is busy. Intermediate lists can
            // be skipped.
            apply(upstream.toFlowable(BackpressureStrategy.LATEST).asFlow())
                .collect(ListForwardingCollector(this))
            // Closing the channel ends invocationUpdates once the upstream completes.
            actionChannel.close()
        }
    }

    protected open fun CoroutineScope.apply(upstream: Flow<List<T>>): Flow<List<T>> {
        val diff = upstream
            .map(ActionsByIdMapper())
            .distinctUntilChanged()
            .scanReduce({ items -> ActionSnapshot(items.toMutableMap(), items.keys) }, DiffStateCombiner())
            .shareIn(this, SharingStarted.Lazily, 0)

        // A bounded buffer makes the actor suspend on send while the consumer of the states is
        // slow.
        val actionStates = Channel<Map<ObjectIdentifier, Iterable<Action?>>>(Channel.BUFFERED)

        // Batches all pending updates; invocations are reduced and sent right away as well
        val actionActor = actor<ActionUpdate>(capacity = Channel.UNLIMITED) {
            val state = ActionState(actionTypes)

            // Invocations are reduced and sent as soon as they are drained, and are also queued.
            // They are reduced again with the batch, writing the same action a second time.
            suspend fun handle(update: ActionUpdate): ActionUpdate? {
                if (update is ActionUpdate.Invocation) {
                    val states = state.reduce(update) ?: return null
                    actionStates.send(states)
                }
                return update
            }

            for (update in channel) {
                val queue = LinkedList<ActionUpdate>()
                queue.add(update)
                // Pending updates are drained without suspending, so a burst of updates turns into
                // one batch send.
                while (!channel.isEmpty) {
                    val next = channel.tryReceive().getOrNull() ?: break
                    handle(next)?.let { queue.add(it) }
                }
                val batch = LinkedHashMap<ObjectIdentifier, Iterable<Action?>>()
                while (queue.peek() != null) {
                    // Updates that arrive while the queue is being reduced are pulled into the
                    // same batch. The loop ends only once both the channel and the queue are
                    // empty.
                    channel.tryReceive().getOrNull()?.let { next ->
                        handle(next)?.let { queue.add(it) }
                    }
                    queue.poll()?.let { next ->
                        state.reduce(next)?.let { batch.putAll(it) }
                    }
                }
                // The batch may be empty, for example when every queued update was a Removed.
                actionStates.send(batch)
            }
        }

        launch { invocationUpdates().collect(ActionForwardCollector(actionActor)) }
        launch { reactiveUpdates().collect(ReactiveActionForwardCollector(actionActor)) }
        launch { addActions(diff).collect(ActionRelayCollector(actionActor)) }
        launch { removeActions(diff).collect(ActionPassCollector(actionActor)) }
        launch { changeUpdates(diff).collect(ActionSinkCollector(actionActor)) }

        val states = actionStates.receiveAsFlow()
        return NonEmptyMapFlow(states)
            .onStart(EmptyStateEmitter())
            .combine(diff, ListDiffEmitter())
            .distinctUntilChanged()
    }

    private fun <V, R> Flow<V>.scanReduce(
        initial: (V) -> R,
        operation: suspend (R, V) -> R
    ): Flow<R> = flow(ScanReduceFlow(this, initial, operation))

    internal fun <E> Flow<List<E>>.chunkActions(size: Int): Flow<List<E>> =
        flow(WindowedFlattenLambda(size, this))

    protected open fun invocationUpdates(): Flow<ActionUpdate> {
        val actions = actionChannel.receiveAsFlow()
        return InvocationActionFlow(actions, this)
    }

    protected open fun reactiveUpdates(): Flow<ActionUpdate.Reactive> {
        val actions = actionReactiveUseCase.getActions(actionTypes)
            .toFlowable(BackpressureStrategy.BUFFER)
            .asFlow()
        return ReactiveActionFlow(actions, this)
    }

    protected open fun addActions(diff: SharedFlow<ActionSnapshot<T>>): Flow<ActionUpdate> {
        val addedIds = AddActionsMappedFlow(diff)
        return AddActionsFlow(addedIds).flatMapMerge { ids: Set<ObjectIdentifier> ->
            val defaults = ids.asFlow()
                .flatMapMerge(transform = DefaultActionsLambda(this@ActionsUseCase))
                .chunkActions(100)
            // Each loaded batch is stamped when it is emitted. A reactive update with a later or
            // equal time for the same key overrides it.
            val loaded = actionLoadUseCase.getActions(actionTypes, ids.toList())
                .map { ActionUpdate.Base(nanoTime(), it) }
                .toFlowable(BackpressureStrategy.BUFFER)
            flowOf<Flow<ActionUpdate>>(
                ActionsMappedFlow(defaults),
                loaded.asFlow()
            ).flattenMerge()
        }
    }

    protected open fun removeActions(diff: SharedFlow<ActionSnapshot<T>>): Flow<ActionUpdate> {
        val removedIds = MappedFlow(diff)
        return RemoveActionFlow(NonEmptySetFlow(removedIds))
    }

    protected open fun changeUpdates(diff: SharedFlow<ActionSnapshot<T>>): Flow<ActionUpdate> {
        val changedIds = NullableSetFlow(diff)
        return WrappedSetFlow(FilteredSetFlow(changedIds))
    }

}
