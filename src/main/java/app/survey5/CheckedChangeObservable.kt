package app.survey5

import android.os.Looper
import android.widget.CompoundButton
import app.survey.viewmodel.SurveyItemOptionViewModel
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.disposables.Disposables

/**
 * An observable which publishes (ItemId, SelectionState) pairs
 *
 * Can be used to monitor one or many toggleable compound buttons
 */
internal class CheckedChangeObservable(
        private val compoundButtons : List<CompoundButton>
) : Observable<Pair<String, Boolean>>() {

    /**
     * Listeners can only be attached on the main thread; elsewhere the observer gets an
     * already-disposed handle and an error, and no listener is set.
     */
    private fun checkMainThread(observer: Observer<*>): Boolean {
        return if (Looper.myLooper() != Looper.getMainLooper()) {
            observer.onSubscribe(Disposables.disposed())
            observer.onError(IllegalStateException("Not called on the main thread. On " + Thread.currentThread().name))
            false
        } else {
            true
        }
    }

    override fun subscribeActual(observer: Observer<in Pair<String, Boolean>>) {
        if (!checkMainThread(observer)) return

        val listener = CheckedChangeListener(compoundButtons, observer)
        // onSubscribe comes before the listeners are attached, so a downstream that disposes right
        // away runs onDispose before any button is touched.
        observer.onSubscribe(listener)

        // Each button holds a single checked-change listener, so this replaces any listener set
        // before.
        compoundButtons.forEach { it.setOnCheckedChangeListener(listener) }
    }

    /**
     * A checked-change listener which forwards the check state of the monitored buttons
     * to the observer
     */
    class CheckedChangeListener(
            /**
             * The widgets which are being monitored
             */
            private val compoundButtons: List<CompoundButton>,

            /**
             * The observer of these widgets
             */
            private val observer: Observer<in Pair<String, Boolean>>
    ) : MainThreadDisposable(), CompoundButton.OnCheckedChangeListener  {

        override fun onDispose() {
            // Disposal detaches the listener from every monitored button, including any another
            // subscriber attached later.
            compoundButtons.forEach { it.setOnCheckedChangeListener(null) }
        }

        override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
            // Buttons whose tag is not a SurveyItemOptionViewModel are ignored, so no event is emitted for
            // them.
            if (!isDisposed && compoundButton.tag is SurveyItemOptionViewModel) {
                observer.onNext(Pair((compoundButton.tag as SurveyItemOptionViewModel).id, isChecked))
            }
        }
    }

}
