/*
 * Builds the drawer menu from the navigation state and pushes two item lists to NavMenuView:
 * regular sections with headers, and pinned sections without headers. Each distinct menu-sections
 * value rebuilds both lists. Inner subscriptions from the previous value are cleared first, so an
 * older result cannot overwrite a newer one. The selected row is the first menu item whose nav
 * equals the nav passed to the constructor.
 */
package navmenu

import app.events.Nav
import app.extensions.getAppComponent
import app.util.AppLog
import app.drawer.DrawerItem
import app.drawer.DrawerMenuItem
import app.navigation.NavigationComponent
import navigation2.NavMenuItem
import navigation2.NavMenuSection
import presenter.BasePresenter
import com.pritelor.core.model.ProductCore
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.flowables.GroupedFlowable
import io.reactivex.schedulers.Schedulers

class NavMenuPresenter(
    private val component: NavigationComponent,
    private val selectedNav: Nav?) : BasePresenter<NavMenuView>() {

    /**
     * Holds the one long-lived subscription to the navigation state.
     */
    private val disposables = CompositeDisposable()
    /**
     * Holds only the two list builds for the latest sections value and is cleared on each new
     * value.
     */
    private val groupDisposables = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every subscription, including the inner ones added in bind, and leaves
        // the containers usable.
        disposables.clear()
        groupDisposables.clear()
    }


    fun bind() {
        val coreModel = ProductCore.getInstance()
        // The state comes from the component found through ProductCore, while the constructor
        // component only supplies the menu mapper. LATEST keeps only the newest state when the
        // consumer is slow, and distinctUntilChanged skips a sections value that equals the
        // previous one.
        val sectionsSource = getAppComponent(coreModel, NavigationComponent::class).stateObservable
            .toFlowable(BackpressureStrategy.LATEST)
            .map { it.getMenuSections() }
            .distinctUntilChanged()
        // Each sections value is filtered twice, once for each list. A section with a null key
        // counts as not pinned, then maps to an empty stream, so it appears in neither list. Each
        // toList emits only after all of its sections complete, so the view gets whole lists.
        disposables.add(
            sectionsSource
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe( { groups ->

            groupDisposables.clear()

            // Sections that are not pinned, each preceded by its header item.
            groupDisposables.add(
                groups
                    .filter { group -> !(group.key?.pinned ?: false) }
                    .concatMap { group ->
                        group.key?.let { key ->
                            sectionItems(group).startWith(component.getMenuMapper().toDrawerMenuSection(key))
                        } ?: Flowable.empty<DrawerItem>()
                    }
                    .toList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ showItems(it) }, { e -> AppLog.error(TAG, e.message) }))

            // Pinned sections, without header items.
            groupDisposables.add(
                groups
                    .filter { group -> group.key?.pinned ?: false }
                    .concatMap { group -> sectionItems(group) }
                    .toList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ showPinnedItems(it) }, { e -> AppLog.error(TAG, e.message) }))

        }, { e -> AppLog.error(TAG, e.message) }))
    }

    /**
     * concatMap keeps section order and item order, so the list positions follow the order of the
     * source.
     */
    private fun sectionItems(group: GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>): Flowable<DrawerItem> {
        return group
            .concatMap { items -> items }
            .map { item -> toMenuItem(item) }
    }

    private fun toMenuItem(item: NavMenuItem): DrawerItem {
        return component
            .getMenuMapper()
            .toDrawerMenuItem(item)
    }

    // Index of the item that opens the selected nav, or -1.
    private fun selectedIndex(list: List<DrawerItem>): Int {
        // Linear scan in which the first match wins. When selectedNav is null, an item matches
        // only if its nav is also null.
        for (i in list.indices) {
            val item = list[i]
            if (item is DrawerMenuItem && item.nav == selectedNav) {
                return i
            }
        }
        return -1
    }

    private fun showItems(list: List<DrawerItem>) {
        // The computed list is dropped if no view is attached.
        view?.updateItems(list, selectedIndex(list))
    }

    private fun showPinnedItems(list: List<DrawerItem>) {
        view?.updatePinnedItems(list, selectedIndex(list))
    }

    companion object {
        private const val TAG = "NavMenuItemPresenter"
    }
}
