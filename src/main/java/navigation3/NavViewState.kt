/*
 * Immutable screen state; the defaults describe an idle state with an IndependentTab action and no
 * error.
 */
package navigation3

import actions.TabsAction
import app.tabs.IndependentTab

data class NavViewState constructor(
    val loading: Boolean = false,
    val replaceInfo: TabsAction = IndependentTab(),
    val title: String = "",
    val debugText: String? = null,
    val error: Throwable? = null)
