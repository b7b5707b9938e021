/*
 * Builds ScheduleListViewModel instances for the lifecycle framework from the three dependencies
 * it holds. Subclasses can override the getters to supply other dependencies.
 */
package schedule3

import action2.ActionRegistryHolder
import androidx.lifecycle.ViewModel
import app.schedule.AppComponent
import viewmodel.BaseViewModelFactory

open class ScheduleListViewModelFactory(private val actionComponent: ActionRegistryHolder,
                                   private val scheduleAppComponent: AppComponent,
                                   private val transformer: SchedulePageMapper) : BaseViewModelFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only a request for exactly ScheduleListViewModel is accepted. Any other class,
        // subclasses included, throws IllegalArgumentException.
        if (modelClass != ScheduleListViewModel::class.java) {
            throw IllegalArgumentException("Unknown ViewModel $modelClass")
        }

        @Suppress("UNCHECKED_CAST")
        return ScheduleListViewModel(
                getActionComponent(),
                getScheduleAppComponent(),
                getTransformer()
        ) as T
    }

    protected open fun getActionComponent(): ActionRegistryHolder = actionComponent

    protected open fun getScheduleAppComponent(): AppComponent = scheduleAppComponent

    protected open fun getTransformer(): SchedulePageMapper = transformer
}
