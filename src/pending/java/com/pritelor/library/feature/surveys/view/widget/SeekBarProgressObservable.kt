package com.pritelor.library.feature.surveys.view.widget

import android.os.Looper
import com.pritelor.library.feature.surveys.view.widget.SurveySeekBar
import io.reactivex.Observable
import io.reactivex.Observer
import fs.a_2

/**
 * An Observable of SeekBar progress events.
 */
internal class SeekBarProgressObservable(private val seekBar: SurveySeekBar) :
    Observable<Int>() {

    override fun M0(observer: Observer<in Int>) {
        // Subscribing off the main thread reports an error to the observer and returns without
        // attaching a listener.
        if (!checkMainThread(observer)) return

        val listener = ProgressListener(seekBar, observer)
        // The observer gets its disposable before the listener is attached, so it can dispose
        // before any progress arrives.
        observer.onSubscribe(listener)
        seekBar.setOnProgressChangeListener(listener)
    }

    private class ProgressListener(
        private val seekBar: SurveySeekBar,
        private val observer: Observer<in Int>
    ) : a_2(), SurveySeekBar.OnProgressChangeListener {
        override fun onStartTrackingTouch(seekBar: SurveySeekBar) {}

        override fun onStopTrackingTouch(seekBar: SurveySeekBar) {}

        override fun onProgressChanged(seekBar: SurveySeekBar, progress: Int, fromUser: Boolean) {
            // Only user-driven changes are emitted; programmatic progress updates are dropped, as
            // is anything after disposal.
            if (!isDisposed && fromUser) observer.onNext(progress)
        }

        override fun d() {
            // Disposal detaches this listener, so the seek bar no longer holds a reference to the
            // observer.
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
