/*
 * Drives one always-shown menu item that reflects and opens a single filter. The item is added
 * hidden; bindFilter looks the filter up, subscribes to its active state so the title and icon
 * follow it, and installs a click listener that opens the filter screen. Binding again drops the
 * earlier subscription first, while release ends the presenter's subscriptions for good.
 */
package menu.filter

import android.app.Activity
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import app.filters.screen.FilterFeature
import app.res2.AnimRes
import app.ui.style.FilterStyleSpec
import filters.FilterManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import navigation3.NavLauncher

open class FilterMenuItemPresenter(
    menu: Menu,
    protected val registry: FilterManager,
    protected val screenComponent: FilterFeature,
    protected val activity: Activity
) {
    protected open val iconProvider: FilterStyleSpec = screenComponent.createStyle(activity)
    protected open val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Added with id 0 and an empty title; the real title comes from the filter semantics once a
     * state arrives.
     */
    protected open val menuItem: MenuItem? = menu.add(0, 0, 0, "")?.apply {
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setVisible(false)
    }

    open fun bindFilter(filterId: String?) {
        // Clears any earlier binding's subscription so only the current filter updates the item.
        disposables.clear()
        val filter = if (filterId == null) null else registry.getFilter(filterId)
        // A null id, or one the registry returns no filter for, hides the item and removes its
        // listener instead.
        if (filter != null && filterId != null) {
            val appliedStates = filter.activeFlow()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            val stateUpdate = object : (Boolean) -> Unit {
                override fun invoke(isOn: Boolean) {
                    // Active shows the applied text with the layered drawable; inactive shows the
                    // not-applied text with the plain icon.
                    if (isOn) {
                        val item = menuItem
                        if (item != null) {
                            val semantics = registry.getSemantics(filterId).getAppliedMenuItemText()
                            item.setTitle(semantics)
                        }
                        menuItem?.setIcon(iconProvider.getLayeredDrawable(activity))
                    } else {
                        val item = menuItem
                        if (item != null) {
                            val semantics = registry.getSemantics(filterId).getNotAppliedMenuItemText()
                            item.setTitle(semantics)
                        }
                        menuItem?.setIcon(iconProvider.getIconDrawable(activity))
                    }
                }
            }
            // An error ends the stream without crashing, leaving the item with its last title and
            // icon.
            val ignoreError = object : (Throwable) -> Unit {
                override fun invoke(throwable: Throwable) {
                    // intentionally ignore
                }
            }
            disposables += appliedStates.subscribeBy(onError = ignoreError, onNext = stateUpdate)
            menuItem?.setOnMenuItemClickListener(createClickListener(filterId))
            menuItem?.setVisible(true)
            return
        }
        menuItem?.setOnMenuItemClickListener(null)
        menuItem?.setVisible(false)
    }

    protected open fun createClickListener(filterId: String): MenuItem.OnMenuItemClickListener {
        // Appends the id to the filter screen's path, e.g. id abc gives ?filter_id=abc, then
        // launches it with a slide animation; returning true consumes the click.
        return MenuItem.OnMenuItemClickListener { clickedItem ->
            val uri = Uri.parse(screenComponent.path)
                .buildUpon()
                .appendQueryParameter("filter_id", filterId)
                .build()
            val navLauncher = NavLauncher.Builder().build()
            navLauncher.launch(activity, uri)
            activity.overridePendingTransition(AnimRes.SLIDE_IN, AnimRes.SLIDE_OUT)
            true
        }
    }

    fun release() {
        menuItem?.setOnMenuItemClickListener(null)
        // Unlike clear, dispose is final: anything a later bindFilter adds is disposed at once.
        disposables.dispose()
    }
}
