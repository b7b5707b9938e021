/*
 * Builds and hands out analytics trackers and use cases, passing the component itself to each as
 * its dependency source. Lazy members are built once, on first read, and then shared. Every other
 * getter builds a new object on each access. The lifecycle tracker is built along with the
 * component, so activity callbacks are registered as soon as it exists.
 */
package app.lifecycle

import android.content.Context
import app.analytics2.AnalyticsGroupUseCase
import app.analytics2.DefaultEventTracker
import app.analytics2.DetailsScreenTracker
import app.analytics2.LifecycleUseCase
import app.analytics2.ScreenTracker
import app.analytics2.ToggleController
import app.analytics2.UserPropertyTracker
import analytics.AnalyticsConsent
import analytics.AnalyticsManager
import app.analytics.AnalyticsComponent
import app.analytics2.EventTracker
import app.analytics2.ScreenViewTracker
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.pritelor.core.model.StoreProvider
import com.selbero.azimov.Controller

class AppComponents(private val context: Context, private val product: CoreModel, private val preferenceHelper: StoreProvider) : AnalyticsComponent {

    /**
     * Built eagerly, unlike the lazy members, and shared with the lifecycle use case.
     */
    private val lifecycleTracker: ActivityLifecycleTracker = ActivityLifecycleTracker(Controller.getInstance())

    override val analyticsManager: AnalyticsManager by lazy { AnalyticsManager(this) }

    internal val componentsA: LifecycleUseCase by lazy { LifecycleUseCase(this, lifecycleTracker) }

    /**
     * Built again on each read, so the next consent object sees changes in the default store.
     */
    override val config: AnalyticsConsent
        get() = AnalyticsConsent(context, preferenceHelper.getDefaultStore())

    override val detailsScreenTracker: ScreenViewTracker
        get() = DetailsScreenTracker(this)

    internal val info: AnalyticsGroupUseCase
        get() = AnalyticsGroupUseCase(this, product.getComponent(AppInfoProvider::class.java))

    internal val account: UserPropertyTracker
        get() = UserPropertyTracker(this)

    override val screenTracker: ScreenViewTracker
        get() = ScreenTracker(this)

    override val analyticsTrackUseCase: EventTracker
        get() = DefaultEventTracker(this)

    val storage: ToggleController
        get() = ToggleController(this)

    fun release() {

    }
}
