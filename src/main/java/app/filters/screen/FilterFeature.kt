/*
 * Supplies the pieces of the filter screen: its route path, view holder factory, fragment, style
 * and toolbar presenter. The filter component is fetched from the product on first use. It is
 * shared by the toolbar presenter and by the view model factory, which also gets a new
 * FilterStateCombiner. FilterFragment uses that factory to build its activity-scoped view model.
 * release does nothing here.
 */
package app.filters.screen

import android.app.Activity
import android.content.Context
import android.view.Menu
import app.features.ComponentHolder
import app.menu.ViewHolderFactories
import app.menu.ViewHolderFactory
import app.ui.style.FilterStyle
import app.ui.style.FilterStyleSpec
import com.pritelor.core.model.ProductCore
import filters.FilterComponent
import menu.filter.FilterMenuItemPresenter

open class FilterFeature(protected open val product: ProductCore) : ComponentHolder {

    open fun createToolbarBinding(menu: Menu, activity: Activity): FilterMenuItemPresenter {
        // The presenter gets the component's manager and this feature itself.
        return FilterMenuItemPresenter(menu, appComponent.manager, this, activity)
    }

    open fun createStyle(context: Context): FilterStyleSpec {
        return FilterStyle(context)
    }

    protected open val appComponent: FilterComponent by lazy { product.getComponent(FilterComponent::class.java) }

    /**
     * Lazy, so the component lookup and combiner creation happen only when the fragment first asks
     * for its view model.
     */
    val filterUseCase: FilterViewModelFactory by lazy { FilterViewModelFactory(appComponent, FilterStateCombiner()) }

    override fun getPath(): String {
        return "/filters"
    }

    override fun createViewHolderFactory(): ViewHolderFactory {
        return ViewHolderFactories.FILTER
    }

    override fun createFragment(): FilterFragment {
        return FilterFragment()
    }

    companion object

    open fun release() {
    }
}
