/*
 * Registers an invited-sessions data source with the app component at initialization. It builds
 * observables of the schedule and user databases, hands both to JalleTroDataSource and adds that
 * as a feature. Lookup or class-loading failures are logged and swallowed, so initialization goes
 * on without the feature.
 */
package jalletro

import event.UserDatabaseSource
import com.pritelor.core.model.CoreModel
import com.pritelor.proxy.ProxyListener
import app.schedule.AppComponent
import app.extensions.getAppComponent
import io.reactivex.schedulers.Schedulers
import app.registration.data.DatabaseObservable
import app.modules.ComponentInitializer
import app.util.AppLog

/**
 * Lazy initializer for proxy app components.
 *
 * Registers the [JalleTroDataSource] with the [ScheduleAppComponent] when it is available.
 * If the component is missing from the build or the product, registration is skipped and logged.
 */
class ProxyAppLazyInitializer : ComponentInitializer<ProxyListener>() {

    protected override fun initialize(component: ProxyListener) {
        try {
            val component = CoreModel.getInstance().getAppComponent(AppComponent::class)
            // Database emissions are moved to IO threads, so the queries JalleTroDataSource runs
            // in its combineLatest map stay off the emitting thread.
            val schedule = DatabaseObservable().observeOn(Schedulers.io())
            // replay(1).refCount() shares one upstream subscription while any subscriber remains
            // and hands late subscribers the latest database at once.
            val personal =
                    UserDatabaseSource()
                            .observeOn(Schedulers.io())
                            .map { it.database }
                            .replay(1)
                            .refCount()
            component.addFeature(JalleTroDataSource(schedule, personal))
            AppLog.verbose(TAG,
                    "DefaultJalleTroDataSource successfully registered with ScheduleAppComponent"
            )
        } catch (e: NoClassDefFoundError) {
            AppLog.verbose(TAG,
                    "No ScheduleAppComponent interface in build, JalleTroDataSource not registered"
            )
        } catch (e: IllegalArgumentException) {
            AppLog.verbose(TAG,
                    "No ScheduleAppComponent found in Product, JalleTroDataSource not registered"
            )
        }
    }

    companion object {
        private const val TAG = "ProxyAppLazyInitializer"
    }
}
