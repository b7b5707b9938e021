/*
 * Creates ScheduleViewModel instances for the lifecycle framework from the stored dependencies.
 * Subclasses can swap those dependencies by overriding the getters.
 */
package schedule3

import action2.ActionRegistryHolder
import androidx.lifecycle.ViewModel
import app.schedule.AppComponent
import viewmodel.BaseViewModelFactory

open class ScheduleViewModelFactory(
    private val actionComponent: ActionRegistryHolder,
    private val scheduleAppComponent: AppComponent,
    private val transformer: SchedulePageMapper
) : BaseViewModelFactory() {
    override fun <T : ViewModel> create(clazz: Class<T>): T {
        // Only a request for exactly ScheduleBaseViewModel is accepted, and a ScheduleViewModel is
        // returned for it. Asking for ScheduleViewModel itself throws IllegalArgumentException.
        if (clazz != ScheduleBaseViewModel::class.java) {
            throw IllegalArgumentException("Unknown ViewModel $clazz")
        }
        @Suppress("UNCHECKED_CAST")
        return ScheduleViewModel(
            getActionComponent(),
            getScheduleAppComponent(),
            getTransformer()
        ) as T
    }

    protected open fun getActionComponent(): ActionRegistryHolder = actionComponent

    protected open fun getScheduleAppComponent(): AppComponent = scheduleAppComponent

    protected open fun getTransformer(): SchedulePageMapper = transformer
}
