package actions.integration.domain

import actions.Action2
import com.pritelor.core.model.ObjectIdentifier
import java.util.ArrayDeque
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.reactive.asFlow

class ActionsUseCase {

    /**
     * Monotonic clock source, unaffected by wall-clock changes; only differences between two
     * readings are meaningful.
     */
    private object NanoTimeSupplier: () -> Long {
        override fun invoke() = System.nanoTime()
    }

    class AddActionsFlow(
        private val source: Flow<Set<ObjectIdentifier>>
    ): Flow<Set<ObjectIdentifier>> {

        override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
            source.collect(AddActionsCollector(collector))
        }

        class AddActionsCollector(
            private val collector: FlowCollector<Set<ObjectIdentifier>>
        ): FlowCollector<Set<ObjectIdentifier>> {

            /**
             * Empty sets are dropped, so downstream only ever sees sets with at least one
             * identifier.
             */
            override suspend fun emit(value: Set<ObjectIdentifier>) {
                if (value.isNotEmpty()) {
                    collector.emit(value)
                }
            }
        }
    }

    class AddActionsMappedFlow(
        private val source: Flow<ActionSnapshot>
    ): Flow<Set<ObjectIdentifier>> {

        override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
            source.collect(AddActionsMappedCollector(collector))
        }

        class AddActionsMappedCollector(
            private val collector: FlowCollector<Set<ObjectIdentifier>>
        ): FlowCollector<ActionSnapshot> {

            override suspend fun emit(value: ActionSnapshot) {
                // A snapshot with null addedIds produces nothing, but an empty addedIds set is
                // still passed on.
                value.addedIds?.let { collector.emit(it) }
            }
        }
    }

    class NullableSetFlow(
        private val source: Flow<ActionSnapshot>
    ): Flow<Set<ObjectIdentifier>> {

        override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
            source.collect(NullableSetCollector(collector))
        }

        class NullableSetCollector(
            private val collector: FlowCollector<Set<ObjectIdentifier>>
        ): FlowCollector<ActionSnapshot> {
            override suspend fun emit(value: ActionSnapshot) {
                // As with addedIds, only a null removedIds is skipped; an empty set still reaches
                // the collector.
                value.removedIds?.let { collector.emit(it) }
            }
        }
    }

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

    private inner class DefaultActionsLambda : suspend (ObjectIdentifier) -> Flow<List<Action2>> {
        /**
         * Each model gets a fresh default-action stream, bridged from the reactive type into a
         * Flow.
         */
        override suspend operator fun invoke(model: ObjectIdentifier) =
            actionDefaultUseCase.get(actionTypes, model).toFlowable().asFlow()
    }

    // Buffers incoming lists and emits them flattened once [size] of them are collected;
    // whatever is left when the source completes is emitted as a final, shorter window.
    private class WindowedFlattenLambda<T>(
        private val size: Int,
        private val source: Flow<List<T>>
    ) : suspend (FlowCollector<List<T>>) -> Unit {
        override suspend operator fun invoke(collector: FlowCollector<List<T>>) {
            // The check runs only on collection, not on construction, so a zero or negative size
            // fails at the first collect.
            require(size > 0) { "Window size must be greater than 0" }
            // The deque is created per collection, so each collector gets its own window and
            // concurrent collections don't share buffered lists.
            val deque = ArrayDeque<List<T>>(size)
            source.collect(
                WindowCollector(deque, size, collector)
            )
            // A source that completes with fewer than size lists still has them emitted as one
            // shorter final window; a source that emits nothing gives no emission at all.
            if (deque.size > 0) {
                // The deque is copied before flattening so clearing it afterwards can't change the
                // list handed downstream.
                collector.emit(deque.toList().flatten())
                deque.clear()
            }
        }

        class WindowCollector<T>(
            private val deque: ArrayDeque<List<T>>,
            private val size: Int,
            private val collector: FlowCollector<List<T>>,
        ): FlowCollector<List<T>> {

            /**
             * Every incoming list counts as one slot, even an empty one, so a window of size 3
             * always holds three lists, whatever the number of elements: [a], [], [b, c] emits [a,
             * b, c].
             */
            override suspend fun emit(value: List<T>) {
                deque.add(value)
                if (deque.size == size) {
                    collector.emit(deque.toList().flatten())
                    deque.clear()
                }
            }
        }
    }
}
