package app.lifecycle

import android.content.Context
import app.analytics2.AnalyticsGroupUseCase
import app.analytics2.DefaultEventTracker
import app.analytics2.DetailsScreenTracker
import app.analytics2.LifecycleUseCase
import app.analytics2.ScreenTracker
import app.analytics2.StorageTracker
import app.analytics2.UserPropertyTracker
import analytics.AnalyticsConsent
import analytics.AnalyticsManager
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.pritelor.core.model.StoreProvider
import com.selbero.azimov.Controller

class AppComponents(private val context: Context, private val product: CoreModel, private val preferenceHelper: StoreProvider) : AnalyticsComponent {

    /**
     * Created eagerly, so activity callbacks are registered as soon as this object exists.
     */
    private val lifecycleTracker: ActivityLifecycleTracker = ActivityLifecycleTracker(Controller.getInstance())

    /**
     * The manager and the lifecycle use case are each built once, on first access.
     */
    override val componentsB: AnalyticsManager by lazy { AnalyticsManager(this) }

    override val componentsA: LifecycleUseCase by lazy { LifecycleUseCase(this, lifecycleTracker) }

    /**
     * Every getter below builds a new instance on each read, so callers should not expect the same
     * object twice.
     */
    override val preferences: AnalyticsConsent
        get() = AnalyticsConsent(context, preferenceHelper.defaultStore)

    override val settings: DetailsScreenTracker
        get() = DetailsScreenTracker(this)

    override val info: AnalyticsGroupUseCase
        get() = AnalyticsGroupUseCase(this, product.getAppComponent(AppInfoProvider::class.java) as AppInfoProvider)

    override val account: UserPropertyTracker
        get() = UserPropertyTracker(this)

    override val sync: ScreenTracker
        get() = ScreenTracker(this)

    override val notifications: DefaultEventTracker
        get() = DefaultEventTracker(this)

    override val storage: StorageTracker
        get() = StorageTracker(this)

    override fun release() {

    }
}
