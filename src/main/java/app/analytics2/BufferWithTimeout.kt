/*
 * Implements an RxJava operator that holds back a known run of items and lets everything else
 * through. BufferSubscriber sits between upstream and downstream. onNext grows a buffer while
 * items match the configured sequence position by position, and each held item restarts a timer on
 * the worker. run() flushes the buffer when the timer fires, onComplete drains it through the
 * queue, and dispose or onError discard it. The buffer is guarded by synchronized(this) because
 * the timer callback runs on the scheduler's worker thread.
 */
package app.analytics2

import io.reactivex.ObservableOperator
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.internal.observers.QueueDrainObserver
import io.reactivex.internal.queue.MpscLinkedQueue
import io.reactivex.internal.util.QueueDrainHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Holds back items while they match the start of [items]. The held items are dropped when the whole
 * sequence arrives, emitted at once when an item breaks the sequence, and emitted after [timeout]
 * when no further item comes.
 */
internal class BufferWithTimeout<T : Any>(
    private val timeout: Long,
    private val timeUnit: TimeUnit,
    private val items: List<T>,
    private val scheduler: Scheduler = Schedulers.computation()
) : ObservableOperator<T, T> {

    override fun apply(observer: Observer<in T>): Observer<in T> {
        // Each subscription gets its own worker, so timers of separate subscribers do not share
        // state.
        return BufferSubscriber(observer, timeout, timeUnit, items, scheduler.createWorker())
    }

    private class BufferSubscriber<T : Any>(
        actual: Observer<in T>,
        private val timespan: Long,
        private val unit: TimeUnit,
        private val sequence: List<T>,
        private val worker: Scheduler.Worker
    ) : QueueDrainObserver<T, T, T>(actual, MpscLinkedQueue()), Disposable, Runnable {

        /**
         * Null when nothing is held; otherwise a prefix of sequence that is waiting for its next
         * item or for the timeout.
         */
        private var buffer: ArrayList<T>? = null
        private var upstream: Disposable? = null
        private var timerDisposable: Disposable? = null

        override fun onSubscribe(subscriber: Disposable) {
            // Only the first upstream Disposable is accepted. Downstream receives this subscriber,
            // so its dispose reaches upstream, the timer and the worker.
            if (DisposableHelper.validate(upstream, subscriber)) {
                upstream = subscriber
                downstream.onSubscribe(this)
            }
        }

        override fun accept(observer: Observer<in T>, value: T) {
            observer.onNext(value)
        }

        private fun cancelResources() {
            timerDisposable?.dispose()
            worker.dispose()
        }

        override fun onNext(t: T) {
            if (done) {
                return
            }
            // Each new item cancels the pending flush, so the timeout counts from the latest held
            // item.
            timerDisposable?.dispose()
            synchronized(this) {
                val list = (buffer ?: ArrayList<T>()).apply {
                    add(t)
                }
                buffer = null
                val last = list.lastIndex
                when {
                    // With sequence [A, B, C], A is held and then B is held. C completes the run,
                    // and the empty branch below drops A, B and C. Any other item, say D after A,
                    // emits A and then D in order. An item that does not match sequence[0] while
                    // nothing is held is emitted at once.
                    list.size < sequence.size && list[last] == sequence[last] -> {
                        buffer = list
                        timerDisposable = worker.schedule(this, timespan, unit)
                    }
                    list.size == sequence.size && list[last] == sequence[last] -> {
                    }
                    else -> {
                        for (v in list) {
                            fastPathOrderedEmit(v, false, this)
                        }
                    }
                }
            }
        }

        override fun onError(throwable: Throwable) {
            if (done) {
                RxJavaPlugins.onError(throwable)
                return
            }
            done = true
            // Held items are not flushed on error; they are dropped along with the resources.
            downstream.onError(throwable)
            cancelResources()
        }

        override fun onComplete() {
            if (done) {
                return
            }
            done = true
            cancelResources()
            // Held items are queued and drained; because done is already set, drainLoop emits them
            // and then completes downstream.
            val list = synchronized(this) {
                val values = buffer
                buffer = null
                values
            }
            list?.forEach { queue.offer(it) }
            if (enter()) {
                QueueDrainHelper.drainLoop(queue, downstream, false, this, this)
            }
        }

        override fun dispose() {
            if (!cancelled) {
                cancelled = true
                upstream?.dispose()
                cancelResources()
                synchronized(this) {
                    buffer = null
                }
            }
        }

        override fun isDisposed(): Boolean {
            return cancelled
        }

        override fun run() {
            // The timer may fire after dispose or completion, when the buffer has already been
            // emitted or cleared.
            if (cancelled || done) {
                return
            }
            val list = synchronized(this) {
                val values = buffer
                buffer = null
                values
            }
            list?.forEach { fastPathOrderedEmit(it, false, this) }
        }
    }
}
