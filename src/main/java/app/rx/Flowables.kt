package app.rx

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter

/**
 * A Flowable that runs [source] for each subscriber when it subscribes; what it emits is buffered
 * until requested.
 */
fun <T> deferredFlowable(source: (FlowableEmitter<T>) -> Unit): Flowable<T> =
    Flowable.create({ source(it) }, BackpressureStrategy.BUFFER)
