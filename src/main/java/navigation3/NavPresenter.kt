/*
 * Turns a navigation URI into a view state for NavView. loadUri wraps the URI in a Nav event
 * inside a TabsAction on the main thread. It then builds the title and optional debug text on the
 * computation scheduler. Finally it renders the state, or an error-only state, back on the main
 * thread. Every subscription goes into one CompositeDisposable, and onCleared disposes it, so
 * pending results are dropped after clearing.
 */
package navigation3

import actions.TabsAction
import android.net.Uri
import app.events.Nav
import app.ui.details.FragmentHost
import com.pritelor.core.model.DebugSettings
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import presenter.BasePresenter

/**
 * The debug flag is a lambda, read again for each view state built, and it can be swapped through
 * the constructor.
 */
open class NavPresenter(private val debugMode: () -> Boolean = DebugSettings.getInstance()::isDebugEnabled) : BasePresenter<NavView>() {

    private val disposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    private fun createReplaceInfo(uri: Uri): TabsAction {
        return TabsAction(Nav(uri))
    }

    private fun buildViewState(replaceInfo: TabsAction): NavViewState {
        // The title stays empty unless the fragment is a FragmentHost with a non-null title.
        val title = (replaceInfo.fragment as? FragmentHost)?.title ?: ""
        // Debug text is the fragment's simple class name, a newline, then the args; it is null
        // when there is no fragment.
        val debugText = if (debugMode()) {
            replaceInfo.fragment?.let { fragment -> fragment.javaClass.simpleName + "\n" + replaceInfo.args }
        } else {
            null
        }
        return NavViewState(replaceInfo = replaceInfo, title = title.toString(), debugText = debugText)
    }

    open fun loadUri(uri: Uri) {
        disposables.add(Single.just(uri)
            .observeOn(AndroidSchedulers.mainThread())
            .map(this::createReplaceInfo)
            .observeOn(Schedulers.computation())
            .map(this::buildViewState)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ viewState ->
                view?.render(viewState)
            }, { throwable ->
                view?.render(NavViewState(error = throwable))
            }))
    }
}
