/*
 * Receives each NavViewState the presenter produces, including error-only states.
 */
package navigation3

import view.BaseView

interface NavView : BaseView {
    fun render(navViewState: NavViewState)
}
