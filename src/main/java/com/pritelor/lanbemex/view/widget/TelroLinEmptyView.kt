/*
 * Turns load failures into numbered empty-view states, each with its own icon, title and message.
 * `bind` registers one screen for each of the states 10, 11, 9 and 12. The `isOnline` flag picks
 * the layout used for all of them. `setError` selects a state from the type of the exception. A
 * button press emits the state on screen, so subscribers can tell which screen's button was
 * pressed.
 */
package com.pritelor.lanbemex.view.widget

import android.accounts.NetworkErrorException
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.lanbemex.LanbeMexConfig
import app.lanbemex.EmptyStates
import app.res2.LayoutRes
import app.util.ApiSigning
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.IOException

class TelroLinEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        EmptyView(context, attrs) {

    private lateinit var config: LanbeMexConfig

    private val buttonSubject = PublishSubject.create<Int>()

    val buttonObservable: Observable<Int> get() = buttonSubject

    fun bind(config: LanbeMexConfig, isOnline: Boolean) {
        this.config = config
        this.updateButtons(isOnline)
    }

    fun showLoading() {
        visibility = View.VISIBLE
        state = 1
    }

    fun setError(error: Throwable) {
        visibility = View.VISIBLE
        // Branch order matters, because a subclass of an earlier type is caught by that earlier
        // branch.
        when (error) {
            is IllegalArgumentException -> {
                state = 9
            }
            is NetworkErrorException -> {
                // A `NetworkErrorException` gives the no-network screen (10) when
                // `isNetworkAvailable` is false, and the network-error screen (11) when it is
                // true.
                if (ApiSigning.isNetworkAvailable()) {
                    state = 11
                } else {
                    state = 10
                }
            }
            is IOException -> {
                // Any other `IOException`, such as `java.net.UnknownHostException`, also gives the
                // network-error screen 11.
                state = 11
            }
            else -> state = 12
        }
    }

    // One builder per state that setError() can set
    private fun updateButtons(isOnline: Boolean) {
        val layoutRes = getLayoutRes(isOnline)

        EmptyView.Builder.of(this)
                .setLayout(layoutRes)
                .state(10)
                .icon(EmptyStates.ic_no_network)
                .title(config.noNetworkTitle)
                .message(config.noNetworkMessage)
                .button(View.OnClickListener { notifyButtonClicked() }, config.noNetworkButtonText)
                .build()

        EmptyView.Builder.of(this)
                .setLayout(layoutRes)
                .state(11)
                .icon(EmptyStates.ic_network_error)
                .title(config.networkErrorTitle)
                .message(config.networkErrorMessage)
                .button(View.OnClickListener { notifyButtonClicked() }, config.networkErrorButtonText)
                .build()

        // The invalid-data screen has no button, so it never emits on `buttonObservable`.
        EmptyView.Builder.of(this)
                .setLayout(layoutRes)
                .icon(ContextCompat.getDrawable(context, EmptyStates.ic_invalid_data))
                .state(9)
                .title(config.invalidDataTitle)
                .message(config.invalidDataMessage)
                .build()

        EmptyView.Builder.of(this)
                .setLayout(layoutRes)
                .state(12)
                .icon(ContextCompat.getDrawable(context, EmptyStates.ic_error))
                .title(config.errorTitle)
                .message(config.errorBody)
                .button(View.OnClickListener { notifyButtonClicked() }, config.errorButtonText)
                .build()
    }

    private fun notifyButtonClicked() {
        // Reports which screen the press came from, e.g. 10 when the no-network button is pressed.
        buttonSubject.onNext(state)
    }

    /**
     * Chooses between two layouts, depending on whether the caller reports the device as online.
     */
    private fun getLayoutRes(isOnline: Boolean) =
            if (isOnline) LayoutRes.lanbemex_empty_view else app.res2.LayoutRes.empty_view

}
