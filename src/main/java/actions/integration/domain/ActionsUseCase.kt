/*
 * Decorates each list of identifiable items emitted upstream with the latest actions of the
 * configured types, acting as an Rx transformer. Each list is turned into a snapshot of ids, and
 * the added, changed and removed ids in it drive action updates. Actions come from onNext
 * invocations queued in actionChannel, from the reactive updates source, and from per-id defaults
 * and bulk loads fetched for newly added ids. All of them become ActionUpdate values sent to a
 * single actor, which owns the only ActionState and reduces them in batches. The resulting per-id
 * action states go out on a channel that is combined with the shared snapshot stream to produce
 * the output lists.
 */
package actions.integration.domain

import action3.ActionType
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
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.combineTransform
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
import action3.Action2
import java.util.ArrayDeque
import kotlinx.coroutines.flow.FlowCollector

open class ActionsUseCase<T: ObjectIdentifiable>(
    protected open val actionTypes: Set<ActionType>,
    protected open val actionDefaultUseCase: ActionListFetcher,
    protected open val actionLoadUseCase: ObjectSourceFetcher,
    protected open val actionReactiveUseCase: UpdatesFetcher,
    protected open val dispatcher: CoroutineDispatcher = Dispatchers.Default,
    open val nanoTime: () -> Long = NanoTimeSupplier,
): ObservableTransformer<List<T>, List<T>>,
    Observer<Action2>,
    Disposable {

    /**
     * Kinds of input the actor reduces. Invocation, Reactive and Base carry a timestamp used to
     * order competing writes for the same id and type. Default, Changed and Removed carry none.
     */
    sealed class ActionUpdate {

        data class Changed(val ids: Set<ObjectIdentifier>): ActionUpdate()

        data class Default(val actionModels: List<Action2>): ActionUpdate()

        data class Reactive(val time: Long, val actionModel: Action2): ActionUpdate()

        data class Removed(val ids: Set<ObjectIdentifier>): ActionUpdate()

        data class Invocation(val time: Long, val actionModel: Action2): ActionUpdate()

        data class Base(
            val time: Long,
            val actionModels: List<Action2>
        ): ActionUpdate()
    }

    /**
     * Reached only from the actor, so its plain mutable maps are used from one coroutine at a
     * time. As a data class, its equality covers only actionTypes and not the maps.
     */
    protected data class ActionState(val actionTypes: Set<ActionType>) {
        /**
         * Per id, one slot for every configured type holding that type's current action, or null
         * while none has arrived.
         */
        private val actionsByType = mutableMapOf<ObjectIdentifier, MutableMap<ActionType, Action2?>>()
        /**
         * Time of the last applied timed update per (id, type). Default updates never write here,
         * so a later Base or Reactive update always passes the time check against them.
         */
        private val lastTimes = mutableMapOf<Pair<ObjectIdentifier, ActionType>, Long>()
        /**
         * Template copied for each new id so that every configured type appears in the id's
         * values, as null, before any action arrives.
         */
        private val defaultStates: Map<ActionType, Action2?> = actionTypes.associateWith { null }

        // Applies an update and returns the current actions of every touched id, or null when ids were removed
        fun reduce(request: ActionUpdate): Map<ObjectIdentifier, Iterable<Action2?>>? {
            val actions = arrayListOf<Action2?>()
            val states = LinkedHashMap<ObjectIdentifier, Iterable<Action2?>>()
            when (request) {
                is ActionUpdate.Invocation -> {
                    val action = request.actionModel
                    val key = action.model to action.type
                    actions.add(action)
                    lastTimes[key] = request.time
                }
                is ActionUpdate.Reactive -> {
                    val action = request.actionModel
                    val key = action.model to action.type
                    // Older updates than the last applied one for this id and type are dropped
                    if ((lastTimes[key] ?: Long.MIN_VALUE) <= request.time) {
                        actions.add(action)
                        lastTimes[key] = request.time
                    }
                }
                is ActionUpdate.Default -> {
                    for (action in request.actionModels) {
                        // A default only fills an empty slot. If an invocation already set type X
                        // for id A, a default X for A is skipped. Two defaults for the same slot
                        // in one list both pass, because the map is written only after the loop,
                        // and the later one wins.
                        if (actionsByType[action.model]?.get(action.type) == null) {
                            actions.add(action)
                        }
                    }
                }
                is ActionUpdate.Base -> {
                    for (action in request.actionModels) {
                        val key = action.model to action.type
                        // Every action in a Base shares its single time. With 500 recorded for (A,
                        // X), a Base stamped 400 skips A's X but still applies A's other types.
                        if ((lastTimes[key] ?: Long.MIN_VALUE) <= request.time) {
                            actions.add(action)
                            lastTimes[key] = request.time
                        }
                    }
                }
                is ActionUpdate.Changed -> {
                    for (id in request.ids) {
                        // Reports the current slots of each id without changing them, creating an
                        // all-null entry for an id not seen before.
                        states[id] = actionsByType.getOrPut(id) { defaultStates.toMutableMap() }.values
                    }
                }
                is ActionUpdate.Removed -> {
                    for (id in request.ids) {
                        actionsByType.remove(id)
                    }
                    // Time records are cleared only for the removed ids before returning null.
                    for (key in lastTimes.keys.toSet()) {
                        if (key.first in request.ids) lastTimes.remove(key)
                    }
                    return null
                }
            }
            for (action in actions) {
                if (action == null) continue
                val id = action.model
                // An action whose type is not in actionTypes still gets its own slot here, added
                // after the template types.
                val byType = actionsByType.getOrPut(id) { defaultStates.toMutableMap() }
                byType[action.type] = action
                // The stored value is a live view of the id's slot map, so a later reduction also
                // changes what an earlier returned map shows.
                states[id] = byType.values
            }
            return states
        }
    }

    /**
     * Holds the items of one upstream list keyed by id, in insertion order. The three id sets
     * describe how this list differs from the previous one; null means no such set was given.
     */
    class ActionSnapshot<T>(
        private val items: MutableMap<ObjectIdentifier, T> = LinkedHashMap(),
        val addedIds: Set<ObjectIdentifier>? = null,
        val changedIds: Set<ObjectIdentifier>? = null,
        val removedIds: Set<ObjectIdentifier>? = null
    ) {

        /**
         * Copies the keys under the items lock, so callers get a set that later changes to the map
         * do not affect.
         */
        val itemIds: Set<ObjectIdentifier> get() = synchronized(items) { items.keys.toSet() }

        /**
         * Only items that are MapState are updated. Ids missing from the snapshot and items of
         * other types are left as they are. When withStates returns null, the old item stays.
         */
        @Suppress("UNCHECKED_CAST")
        fun mergeActions(actions: Map<ObjectIdentifier, Iterable<Action2?>?>): List<T> {
            actions.forEach { (id, models) ->
                when(val item = items[id]) {
                    is MapState -> {
                        item.withStates(
                            models?.filterNotNull()?.associateBy { it.type }
                        )?.let { items[id] = it as T }
                    }
                    else -> { }
                }
            }
            // Returns every item, including those with no action update, in the map's order.
            return items.values.toList()
        }
    }

    /**
     * Var because apply replaces it once it is closed; invocationUpdates reads whichever channel
     * is current when it runs.
     */
    protected var actionChannel: Channel<Action2> = Channel(Channel.UNLIMITED)
    private val disposables = CompositeDisposable()

    override fun isDisposed(): Boolean = disposables.isDisposed

    override fun dispose() {
        disposables.dispose()
    }

    /**
     * Subscriptions of the action source are kept here so that dispose cancels them all together.
     */
    override fun onSubscribe(d: Disposable) {
        disposables.add(d)
    }

    /**
     * The channel is unlimited, so values sent before anything collects them are queued rather
     * than dropped.
     */
    override fun onNext(t: Action2) {
        if(!actionChannel.isClosedForSend)
            actionChannel.trySend(t)
    }

    /**
     * Completion and errors of the action source are ignored, and the invocation channel stays
     * open.
     */
    override fun onComplete() { }

    override fun onError(e: Throwable) { }

    override fun apply(upstream: Observable<List<T>>): ObservableSource<List<T>> {
        // With no action types there is nothing to decorate, so upstream is returned unchanged and
        // no action source is subscribed.
        if(actionTypes.isEmpty()) return upstream
        return rxObservable(dispatcher + CoroutineName("ActionsUseCase")) {
            // Create a new channel if closed
            if(actionChannel.isClosedForSend) {
                actionChannel = Channel(Channel.UNLIMITED)
            }
            // LATEST keeps only the newest list when the pipeline falls behind upstream, so
            // intermediate lists can be skipped. The channel replacement must run before this
            // call, because the launched invocation collector reads actionChannel.
            apply(upstream.toFlowable(BackpressureStrategy.LATEST).asFlow())
                .collect(ListForwardingCollector(this as ProducerScope<List<*>>))
            // Reached only when collection completes, after which onNext stops queueing until the
            // next apply opens a fresh channel.
            actionChannel.close()
        }
    }

    protected open fun CoroutineScope.apply(upstream: Flow<List<T>>): Flow<List<T>> {
        // The first list becomes a snapshot whose added ids are all of its keys. Lazily with no
        // replay means that a subscriber joining late does not see earlier snapshots.
        val diff = upstream
            .map(ActionsByIdMapper())
            .distinctUntilChanged()
            .scanReduce({ items -> ActionSnapshot(items.toMutableMap(), items.keys) }, DiffStateCombiner())
            .shareIn(this, SharingStarted.Lazily, 0)

        // The actor suspends on send whenever this buffer is full, until the output side takes
        // states from it.
        val actionStates = Channel<Map<ObjectIdentifier, Iterable<Action2?>>>(Channel.BUFFERED)

        // Batches all pending updates; invocations are reduced and sent right away as well
        val actionActor = actor<ActionUpdate>(capacity = Channel.UNLIMITED) {
            val state = ActionState(actionTypes)

            // Invocations are applied and sent at once for a quick response, and are still
            // returned, so they stay in the queue and are applied again within the batch.
            suspend fun handle(update: ActionUpdate): ActionUpdate? {
                if (update is ActionUpdate.Invocation) {
                    val states = state.reduce(update) ?: return null
                    actionStates.send(states)
                }
                return update
            }

            // The update that wakes the loop is queued without handle, so a lone invocation is
            // sent only as part of the batch.
            for (update in channel) {
                val queue = LinkedList<ActionUpdate>()
                queue.add(update)
                while (!channel.isEmpty) {
                    val next = channel.tryReceive().getOrNull() ?: break
                    handle(next)?.let { queue.add(it) }
                }
                val batch = LinkedHashMap<ObjectIdentifier, Iterable<Action2?>>()
                // Each turn also takes one more update from the channel, so updates that arrive
                // while the batch is being reduced join it, and the batch ends only when the queue
                // is empty.
                while (queue.peek() != null) {
                    channel.tryReceive().getOrNull()?.let { next ->
                        handle(next)?.let { queue.add(it) }
                    }
                    queue.poll()?.let { next ->
                        state.reduce(next)?.let { batch.putAll(it) }
                    }
                }
                // Sent even when empty. For example, a batch holding only a Removed update yields
                // an empty map.
                actionStates.send(batch)
            }
        }

        // Each source runs in its own coroutine and feeds the same actor, which serialises every
        // change to the state.
        launch { invocationUpdates().collect(ActionForwardCollector(actionActor)) }
        launch { reactiveUpdates().collect(ReactiveActionForwardCollector(actionActor)) }
        launch { addActions(diff).collect(ActionRelayCollector(actionActor)) }
        launch { removeActions(diff).collect(ActionPassCollector(actionActor)) }
        launch { changeUpdates(diff).collect(ActionSinkCollector(actionActor)) }

        val states = actionStates.receiveAsFlow()
        return NonEmptyMapFlow(states)
            .onStart(EmptyStateEmitter())
            .combineTransform(diff, ListDiffEmitter())
            .distinctUntilChanged() as Flow<List<T>>
    }

    /**
     * Used here to turn the stream of item maps into a stream of snapshots.
     */
    private fun <V, R> Flow<V>.scanReduce(
        initial: (V) -> R,
        operation: suspend (R, V) -> R
    ): Flow<R> = flow(ScanReduceFlow(this, initial, operation))

    /**
     * Groups emitted lists so that, for example, 250 lists arrive as three flattened lists built
     * from 100, 100 and 50 of them.
     */
    internal fun <E> Flow<List<E>>.chunkActions(size: Int): Flow<List<E>> =
        flow(WindowedFlattenLambda(size, this))

    /**
     * Invocations are the values pushed through onNext.
     */
    protected open fun invocationUpdates(): Flow<ActionUpdate> {
        val actions = actionChannel.receiveAsFlow()
        return InvocationActionFlow(actions, this)
    }

    /**
     * BUFFER keeps every reactive update instead of dropping any when collection falls behind.
     */
    protected open fun reactiveUpdates(): Flow<ActionUpdate.Reactive> {
        val actions = actionReactiveUseCase.fetchUpdates(actionTypes)
            .toFlowable(BackpressureStrategy.BUFFER)
            .asFlow()
        return ReactiveActionFlow(actions, this)
    }

    /**
     * Added ids trigger two fetches that are merged: per-id defaults, grouped by chunkActions, and
     * one bulk load for the whole set.
     */
    protected open fun addActions(diff: SharedFlow<ActionSnapshot<*>>): Flow<ActionUpdate> {
        val addedIds = AddActionsMappedFlow(diff)
        return AddActionsFlow(addedIds).flatMapMerge { ids: Set<ObjectIdentifier> ->
            val defaults = ids.asFlow()
                .flatMapMerge(transform = DefaultActionsLambda())
                .chunkActions(100)
            // nanoTime runs as each loaded list arrives, so a Base is stamped with its arrival
            // time, not with the time of the request.
            val loaded = actionLoadUseCase.fetchObjectSources(actionTypes, ids.toList())
                .map { ActionUpdate.Base(nanoTime(), it) }
                .toFlowable(BackpressureStrategy.BUFFER)
            flowOf<Flow<ActionUpdate>>(
                ActionsMappedFlow(defaults),
                loaded.asFlow()
            ).flattenMerge()
        }
    }

    /**
     * Only snapshots with a removedIds set contribute, and those ids become removal updates.
     */
    protected open fun removeActions(diff: SharedFlow<ActionSnapshot<*>>): Flow<ActionUpdate> {
        val removedIds = NullableSetFlow(diff)
        return RemoveActionFlow(NonEmptySetFlow(removedIds))
    }

    /**
     * Empty id sets are filtered out before wrapping, so no Changed update is ever empty.
     */
    protected open fun changeUpdates(diff: SharedFlow<ActionSnapshot<*>>): Flow<ActionUpdate> {
        val changedIds = MappedFlow(diff)
        return WrappedSetFlow(FilteredSetFlow(changedIds))
    }


    /**
     * Default clock for Base timestamps. Because nanoTime is an open val, a subclass can supply
     * its own clock.
     */
    private object NanoTimeSupplier: () -> Long {
        override fun invoke() = System.nanoTime()
    }

    /**
     * Passes id sets on unchanged but drops empty ones, so no fetch is started for an empty
     * addition.
     */
    class AddActionsFlow(
        private val source: Flow<Set<ObjectIdentifier>>
    ): Flow<Set<ObjectIdentifier>> {

        override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
            source.collect(AddActionsCollector(collector))
        }

        class AddActionsCollector(
            private val collector: FlowCollector<Set<ObjectIdentifier>>
        ): FlowCollector<Set<ObjectIdentifier>> {

            override suspend fun emit(value: Set<ObjectIdentifier>) {
                if (value.isNotEmpty()) {
                    collector.emit(value)
                }
            }
        }
    }

    /**
     * Emits a snapshot's addedIds, and nothing for snapshots whose addedIds is null.
     */
    class AddActionsMappedFlow(
        private val source: Flow<ActionSnapshot<*>>
    ): Flow<Set<ObjectIdentifier>> {

        override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
            source.collect(AddActionsMappedCollector(collector))
        }

        class AddActionsMappedCollector(
            private val collector: FlowCollector<Set<ObjectIdentifier>>
        ): FlowCollector<ActionSnapshot<*>> {

            override suspend fun emit(value: ActionSnapshot<*>) {
                value.addedIds?.let { collector.emit(it) }
            }
        }
    }

    /**
     * Emits a snapshot's removedIds, and nothing for snapshots whose removedIds is null.
     */
    class NullableSetFlow(
        private val source: Flow<ActionSnapshot<*>>
    ): Flow<Set<ObjectIdentifier>> {

        override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
            source.collect(NullableSetCollector(collector))
        }

        class NullableSetCollector(
            private val collector: FlowCollector<Set<ObjectIdentifier>>
        ): FlowCollector<ActionSnapshot<*>> {
            override suspend fun emit(value: ActionSnapshot<*>) {
                value.removedIds?.let { collector.emit(it) }
            }
        }
    }

    /**
     * Wraps each id set as a Changed update without filtering it.
     */
    class WrappedSetFlow(
        private val source: Flow<Set<ObjectIdentifier>>
    ): Flow<ActionUpdate.Changed> {

        override suspend fun collect(collector: FlowCollector<ActionUpdate.Changed>) {
            source.collect(WrappedSetCollector(collector))
        }

        class WrappedSetCollector(
            private val collector: FlowCollector<ActionUpdate.Changed>
        ): FlowCollector<Set<ObjectIdentifier>> {

            override suspend fun emit(value: Set<ObjectIdentifier>) {
                collector.emit(ActionUpdate.Changed(value))
            }
        }
    }

    /**
     * Passes non-empty sets on unchanged and drops empty ones.
     */
    class FilteredSetFlow(
        private val source: Flow<Set<ObjectIdentifier>>
    ): Flow<Set<ObjectIdentifier>> {

        override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
            source.collect(FilteredSetCollector(collector))
        }

        class FilteredSetCollector(
            private val collector: FlowCollector<Set<ObjectIdentifier>>
        ): FlowCollector<Set<ObjectIdentifier>> {

            override suspend fun emit(value: Set<ObjectIdentifier>) {
                if (value.isNotEmpty()) {
                    collector.emit(value)
                }
            }
        }
    }

    /**
     * Wraps each fetched list as a Default update, so these actions only fill slots that are still
     * empty.
     */
    class ActionsMappedFlow(
        private val source: Flow<List<Action2>>
    ): Flow<ActionUpdate.Default> {

        override suspend fun collect(collector: FlowCollector<ActionUpdate.Default>) {
            source.collect(ActionsMappedCollector(collector))
        }

        class ActionsMappedCollector(
            private val collector: FlowCollector<ActionUpdate.Default>
        ): FlowCollector<List<Action2>> {

            override suspend fun emit(value: List<Action2>) {
                collector.emit(ActionUpdate.Default(value))
            }
        }
    }

    /**
     * An inner class, so that each call fetches defaults for a single id using the enclosing
     * actionTypes and actionDefaultUseCase.
     */
    private inner class DefaultActionsLambda : suspend (ObjectIdentifier) -> Flow<List<Action2>> {
        override suspend operator fun invoke(model: ObjectIdentifier) =
            actionDefaultUseCase.fetchActions(actionTypes, model).toFlowable().asFlow()
    }

    // Buffers incoming lists and emits them flattened once [size] of them are collected;
    // whatever is left when the source completes is emitted as a final, shorter window.
    private class WindowedFlattenLambda<T>(
        private val size: Int,
        private val source: Flow<List<T>>
    ) : suspend (FlowCollector<List<T>>) -> Unit {
        override suspend operator fun invoke(collector: FlowCollector<List<T>>) {
            // The size is checked only when the flow is collected, not when the flow is built.
            require(size > 0) { "Window size must be greater than 0" }
            val deque = ArrayDeque<List<T>>(size)
            source.collect(
                WindowCollector(deque, size, collector)
            )
            // Runs only after the source completes normally; if the source fails, the exception
            // leaves collect and the buffered lists are not emitted.
            if (deque.size > 0) {
                collector.emit(deque.toList().flatten())
                deque.clear()
            }
        }

        /**
         * Shares the deque with the enclosing lambda, which flushes whatever remains once the
         * source ends.
         */
        class WindowCollector<T>(
            private val deque: ArrayDeque<List<T>>,
            private val size: Int,
            private val collector: FlowCollector<List<T>>,
        ): FlowCollector<List<T>> {

            override suspend fun emit(value: List<T>) {
                deque.add(value)
                // The deque is cleared right after each emit, so its size never exceeds size.
                if (deque.size == size) {
                    collector.emit(deque.toList().flatten())
                    deque.clear()
                }
            }
        }
    }
}
