/*
 * Base ViewModel where intents flow through a BehaviorSubject. processIntent turns each intent
 * into a stream of reducers, and scan folds those reducers over initialState to produce the state
 * subject. Subclasses supply the initial intent, the initial state and processIntent.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import id.Intent
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONException

/**
 * The base ViewModel for this library.
 */
abstract class BaseViewModel<I : Intent, S : ViewState, PS : StateReducer<S>> : ViewModel() {
    protected abstract val initialIntent: I

    protected abstract val initialState: S

    protected open val intents: BehaviorSubject<I> = BehaviorSubject.create()

    /**
     * Built on first read of state. scan emits initialState first, and flatMap lets reducers from
     * different intents interleave.
     */
    val state: BehaviorSubject<S> by lazy {
        BehaviorSubject.create<S>().apply {
            intents
                .startWith(initialIntent)
                .flatMap { processIntent(it) }
                .scan(initialState) { previousState, reducer ->
                    reducer.reduce(previousState)
                }
                .subscribeOn(Schedulers.io())
                .subscribe(this)
        }
    }

    fun dispatchIntent(intent: I) {
        intents.onNext(intent)
    }

    open fun dispose() {}

    override fun onCleared() = dispose()

    @Throws(JSONException::class)
    protected abstract fun processIntent(intent: I): Observable<PS>
}
