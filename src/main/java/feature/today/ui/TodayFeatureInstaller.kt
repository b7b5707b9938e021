/*
 * Installs Today list support by registering its section and empty-state view holder factories
 * with the schedule screen's view holder factory registry.
 */
package feature.today.ui

import app.extensions.getScreenComponent
import app.modules.ComponentInitializer
import app.schedule.ScheduleScreenComponent
import com.pritelor.core.model.ProductCore
import today.TodayEmptyViewHolder
import today.TodayListSectionVH

/**
 * Registers the Today view holder factories with the schedule screen presenter.
 */
class TodayFeatureInstaller(
    private val product: ProductCore
) : ComponentInitializer<TodayComponent>() {


    /**
     * The passed component is not used; registration goes through the product's schedule screen
     * component.
     */
    override fun initialize(component: TodayComponent) {
        val appComponent = product.getScreenComponent<ScheduleScreenComponent>()
        appComponent.getViewHolderFactoryRegistry().apply {
            register(TodayListSectionVH.Factory())
            register(TodayEmptyViewHolder.TodayEmptyViewHolderFactory())
        }
    }
}
