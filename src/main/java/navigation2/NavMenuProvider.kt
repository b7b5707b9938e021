/*
 * Builds the navigation menu as a reactive stream of sections, each paired with the menu items the
 * current user may see. Items, roles and sections come from the navigation store. Each item is
 * kept only if the user holds one of its roles or it has no roles. The kept items are numbered,
 * grouped by section id and matched against the section list. In debug mode, diagnostics items and
 * a diagnostics section are appended. getDefaultItem flattens the same stream to pick the item
 * marked with a "default_selection" URI parameter, or else the first item.
 */
package navigation2

import android.net.Uri
import app.account.Role
import app.account.RoleStore
import app.beacon.BeaconController
import app.links.UriParams
import app.navigation2.NavigationDataSource
import app.navigation2.NavigationItem
import app.navigation2.NavigationRole
import app.navigation2.NavigationSection
import app.sync.AttendeeApi
import com.pritelor.core.model.DebugSettings
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Maybe
import io.reactivex.flowables.GroupedFlowable

open class NavMenuProvider(private val navigationStore: NavigationDataSource,
                           private val roleStore: RoleStore,
                           private val attendeeApi: AttendeeApi,
                           private val beaconController: BeaconController?,
                           private val debugMode: () -> Boolean =
                                   DebugSettings::isDebugEnabled) {

    /**
     * Each store stream is requested once per provider and replayed by cache(), so later
     * subscribers and repeated getMenuSections calls see the first fetch's data.
     */
    private val navRoles: Flowable<NavigationRole> by lazy { navigationStore.roles().cache() }
    private val navItems: Flowable<NavigationItem> by lazy { navigationStore.items().cache() }
    private val navSections: Flowable<NavigationSection> by lazy { navigationStore.sections().cache() }

    /**
     * debugMode and the Bluetooth state are read when the returned function is applied, which
     * compose does while getMenuSections assembles the chain, so they are checked once per
     * getMenuSections call.
     */
    private fun createDebugItemsTransform(): (Flowable<NavigationItem>) -> Flowable<NavigationItem> =
            fun (navItems: Flowable<NavigationItem>): Flowable<NavigationItem> {
                return navItems.let {
                    if (debugMode()) {
                        var temporaryNavItems = mutableListOf(
                                NavigationItem(-1, -1, "", "Diagnostics",
                                Uri.parse("/debug")))

                        // A null beacon controller counts as Bluetooth disabled, so the status entry is
                        // shown instead of the diagnostics entry.
                        if (beaconController?.isBluetoothEnabled() == true) {
                            temporaryNavItems.add(
                                    NavigationItem(-2, -1, "",
                                    "Beacon Diagnostics", Uri.parse("/beacon_debug")))
                        }
                        else {
                            temporaryNavItems.add(
                                    NavigationItem(-2, -1, "", "Beacon Status",
                                    Uri.parse("/beacon_debug_status")))
                        }

                        // concatWith places the debug items after every store item, so they also
                        // get the highest indexes.
                        it.concatWith(Flowable.fromIterable(temporaryNavItems))
                    } else
                        it
                }
            }

    private fun createDebugSectionsTransform():
            (Flowable<NavigationSection>) -> Flowable<NavigationSection> =
            fun (sectionItems: Flowable<NavigationSection>): Flowable<NavigationSection> {
                return sectionItems.let {
                    if (debugMode())
                        // The debug section is appended last, so it is ordered after all store
                        // sections.
                        it.concatWith(Flowable.just(NavigationSection(-1, "Diagnostics")))
                    else
                        it
                }
            }

    /**
     * Items whose sectionId is null form a null-keyed group that matchesSection never accepts, so
     * they never reach the menu.
     */
    private fun getItemId(nav: Pair<Int, NavigationItem>): Int? = nav.second.sectionId

    private fun combineWithRoles(roles: Flowable<Role>,
                                 items: Flowable<GroupedFlowable<NavigationItem, Flowable<NavigationRole>>>):
            Flowable<NavigationItem> {
        return groupItemsByRole(items, roles)
    }

    private fun groupItemsByRole(items: Flowable<GroupedFlowable<NavigationItem, Flowable<NavigationRole>>>,
                                 userRoles: Flowable<Role>): Flowable<NavigationItem> {
        return items.concatMap { groupToItems(userRoles, it) }
    }

    // Emits the item once if the attendee API has a sync token and the user holds one of
    // the item's roles, or if the item has no roles at all.
    private fun groupToItems(roles: Flowable<Role>,
                             it: GroupedFlowable<NavigationItem, Flowable<NavigationRole>>): Flowable<NavigationItem> {
        val item = it.key
        return (if (item == null) {
            null
        } else {
            // The role stream is subscribed twice, by the access check and by isEmpty, and cache()
            // makes both read the same emissions.
            val navRoles = (it.flatMap { toRoles(it) }).cache()
            // If the item has roles but none pass both checks, the first branch is empty and
            // isEmpty() yields false, so the item is dropped.
            navRoles.filter { hasAttendeeAccess(it) }
                    .flatMap { itemsForRole(roles, item, it) }.firstElement().toFlowable()
                    .switchIfEmpty(navRoles.isEmpty().toFlowable().filter { isTrue(it) }.map { itemWhenEnabled(item, it) })
        }) ?: Flowable.empty()
    }

    private fun toRoles(roles: Flowable<NavigationRole>) = roles

    private fun isTrue(it: Boolean): Boolean {
        return it
    }

    private fun itemWhenEnabled(item: NavigationItem, it: Boolean) = item

    private fun hasAttendeeAccess(it: NavigationRole): Boolean {
        return attendeeApi.hasSyncToken()
    }

    private fun itemsForRole(roles: Flowable<Role>, item: NavigationItem, role: NavigationRole):
            Flowable<NavigationItem> {
        // firstElement stops at the first user role with this id, so one NavigationRole adds at
        // most one item; the outer firstElement then keeps one item across all its roles.
        return roles.filter { matchesRoleId(role.roleId, it) }.firstElement().toFlowable()
                .map { returnNavItem(item, it) }
    }

    private fun matchesRoleId(roleId: Int, it: Role): Boolean {
        // The comparison is on text, so roleId 7 matches a Role id of "7" but not "07".
        return it.id == roleId.toString()
    }

    private fun returnNavItem(item: NavigationItem, it: Role): NavigationItem {
        return item
    }

    /**
     * Emits nothing when the menu has no items.
     */
    fun getDefaultItem(): Maybe<NavMenuItem> {
        val menuSections = getMenuSections()
        return (menuSections.concatMap { identityGroup(it) }
                .concatMap { identityItems(it) }.cache()).let {
            // The flattened items are cached because both the filter and the fallback subscribe to
            // them, and the fallback gives the first item in section order.
            it.filter { hasDefaultSelection(it) }.firstElement().switchIfEmpty(it.firstElement())
        }
    }

    private fun identityItems(it: Flowable<NavMenuItem>): Flowable<NavMenuItem> {
        return it
    }

    private fun identityGroup(it: GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>):
            GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>> {
        return it
    }

    private fun hasDefaultSelection(it: NavMenuItem): Boolean {
        return UriParams.getParameter(it.uri, "default_selection") != null
    }

    fun getMenuSections(): Flowable<GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>> {
        // Cached so every item group's role check reuses one roles fetch.
        val userRoles: Flowable<Role> = roleStore.getRoles().cache()

        val itemTransformFunc = createDebugItemsTransform()

        // toList waits for all items that pass the role check before numbering them, so an index
        // counts only items that pass, in stream order. For example, if A, B and C arrive and B is
        // dropped, A gets 0 and C gets 1.
        val navItems = navItems.compose { applyItemsTransform(itemTransformFunc, it) }
                .groupBy({ identityNavItem(it) }, { itemRoles(it) })
                .compose { combineWithRoles(userRoles, it) }
                .toList().toFlowable()
                .flatMap { indexItems(it) }
                .groupBy { getItemId(it) }.cache()

        val sectionsTransformFunc = createDebugSectionsTransform()
        // concatMap handles sections one at a time, so menu order follows the section stream. A
        // section with no matching items emits no group.
        val navSections = navSections.compose { applyTransform(sectionsTransformFunc, it) }
                .concatMap { sectionItems(it, navItems) }

        return navSections
    }

    private fun applyTransform(
            transform: (Flowable<NavigationSection>) -> Flowable<NavigationSection>,
            upstream: Flowable<NavigationSection>): Flowable<NavigationSection> =
            upstream.let { transform(it) }

    private fun sectionItems(section: NavigationSection,
                             it: Flowable<GroupedFlowable<Int?, Pair<Int, NavigationItem>>>):
            Flowable<GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>> {
        val menuSection = section.toMenuSection()
        // The key selector returns the same NavMenuSection for every group, so each section yields
        // at most one outer group. Its values are the item streams of the matching section-id
        // groups.
        return it.filter { matchesSection(section, it) }.groupBy({ keepSection(menuSection, it) },
                { mapGroupToItems(it) })
    }

    private fun matchesSection(section: NavigationSection,
                               it: GroupedFlowable<Int?, Pair<Int, NavigationItem>>): Boolean {
        val sectionId = it.key
        // A null key never matches, even when no section id is set.
        return sectionId != null && sectionId == section.id
    }

    private fun keepSection(menuSection: NavMenuSection,
                            it: GroupedFlowable<Int?, Pair<Int, NavigationItem>>): NavMenuSection {
        return menuSection
    }

    private fun mapGroupToItems(group: GroupedFlowable<Int?, Pair<Int, NavigationItem>>): Flowable<NavMenuItem> =
            group.map { indexedToMenuItem(it) }

    private fun indexedToMenuItem(it: Pair<Int, NavigationItem>): NavMenuItem =
            it.second.toMenuItem(it.first)

    private fun applyItemsTransform(
            transform: (Flowable<NavigationItem>) -> Flowable<NavigationItem>,
            upstream: Flowable<NavigationItem>): Flowable<NavigationItem> =
            upstream.let { transform(it) }

    private fun itemRoles(item: NavigationItem): Flowable<NavigationRole> =
            navRoles.filter { matchesRoleItemId(item.id, it) }

    private fun identityNavItem(item: NavigationItem) = item

    private fun matchesRoleItemId(itemId: Int, it: NavigationRole): Boolean {
        return it.navigationItemId == itemId
    }

    private fun indexItems(it: List<NavigationItem>): Flowable<Pair<Int, NavigationItem>> =
            indexedItems(it)

    private fun indexedItems(items: List<NavigationItem>): Flowable<Pair<Int, NavigationItem>> =
            Flowable.create({ emitIndexed(items, it) }, BackpressureStrategy.BUFFER)

    private fun emitIndexed(items: List<NavigationItem>, it: FlowableEmitter<Pair<Int, NavigationItem>>) {
        (0..(items.size - 1)).forEach { index -> it.onNext(Pair(index, items[index])) }
        it.onComplete()
    }

    private fun NavigationItem.toMenuItem(index: Int): NavMenuItem {
        val updatedUri = linkUri.buildUpon()
        // A missing or empty "title" parameter is replaced by the item's title, and a non-empty
        // one leaves the URI as is. For example, "/page?title=&x=1" loses its empty title and
        // becomes "/page?x=1&title=Schedule", and "/page?x=1" becomes "/page?x=1&title=Schedule".
        if (linkUri.getQueryParameter("title").isNullOrEmpty()) {
            if (linkUri.getQueryParameter("title") != null) {
                updatedUri.clearQuery()
                linkUri.queryParameterNames.filter { it != "title" }.forEach { name ->
                    linkUri.getQueryParameters(name).forEach { updatedUri.appendQueryParameter(name, it) }
                }
            }
            updatedUri.appendQueryParameter("title", title)
        }
        return NavMenuItem(itemId, icon, title, updatedUri.build(), options, index)
    }

    private fun NavigationSection.toMenuSection(): NavMenuSection {
        return NavMenuSection(id, title, isPinned)
    }

    companion object
}
