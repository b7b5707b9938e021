/*
 * Turns a DiscreteSeekBar into an RxJava Observable that emits the progress values the user sets.
 * Subscribing first checks that it runs on the main thread, then gives the observer a disposable
 * listener and installs that listener on the bar. Disposing the subscription removes the listener
 * again.
 */
package com.pritelor.library.feature.surveys.view.widget

import android.os.Looper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

/**
 * An Observable of SeekBar progress events.
 */
internal class SeekBarProgressObservable(private val seekBar: DiscreteSeekBar) :
    Observable<Int>() {

    override fun subscribeActual(observer: Observer<in Int>) {
        if (!checkMainThread(observer)) return

        val listener = ProgressListener(seekBar, observer)
        // onSubscribe is called before the listener is installed, so the observer can dispose
        // before any event arrives.
        observer.onSubscribe(listener)
        seekBar.setOnProgressChangeListener(listener)
    }

    private class ProgressListener(
        private val seekBar: DiscreteSeekBar,
        private val observer: Observer<in Int>
    ) : MainThreadDisposable(), DiscreteSeekBar.OnProgressChangeListener {
        override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {}

        override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {}

        override fun onProgressChanged(seekBar: DiscreteSeekBar, progress: Int, fromUser: Boolean) {
            // Progress changes made by code arrive with fromUser false and are dropped.
            if (!isDisposed && fromUser) observer.onNext(progress)
        }

        override fun onDispose() {
            seekBar.setOnProgressChangeListener(null)
        }
    }

    private fun checkMainThread(observer: Observer<*>): Boolean {
        val isMainThread = Looper.myLooper() == Looper.getMainLooper()
        if (!isMainThread) {
            observer.onError(IllegalStateException("Not called on the main thread. On ${Thread.currentThread().name}"))
        }
        return isMainThread
    }
}
