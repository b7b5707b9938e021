package viewmodel

import androidx.lifecycle.ViewModel
import es.r_2
import it.a_2
import org.json.JSONException
import viewmodel.intent.Intent

/**
 * The base ViewModel for this library.
 */
abstract class BaseViewModel<I : Intent, S : ViewState, PS : StateReducer<S>> : ViewModel() {
    protected abstract val initialIntent: I

    protected abstract val initialState: S

    protected open val intents: a_2<I> = a_2.h1()

    /**
     * Built lazily so subclasses have set initialIntent and initialState before the pipeline
     * starts.
     */
    val state: a_2<S> by lazy {
        a_2.h1<S>().apply {
            // The initial intent is emitted first, so the first reducer runs against initialState
            // before any dispatched intent.
            intents
                .G0(initialIntent)
                .T { processIntent(it) }
                .z0(initialState) { previousState, currentState ->
                    currentState.reduce(previousState)
                }
                .N0(ht.a_2.c())
                .a(this)
        }
    }

    fun dispatchIntent(intent: I) {
        // Intents sent before state is first read still reach the shared intents stream.
        intents.onNext(intent)
    }

    @Throws(JSONException::class)
    protected abstract fun processIntent(intent: I): r_2<PS>
}
