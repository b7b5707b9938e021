package app.push


import app.extensions.getAppComponent
import app.geo.GeoPushConfig
import app.map.config.SettingsHolder
import app.push.tags.PushTagManager
import app.push.tags.PushTagService
import app.push2.PushTagManager as DefaultPushTagService
import app.push2.UrbanAirshipPushService
import app.push3.PushModule
import app.eventbus.EventRepository
import com.pritelor.core.model.ProductCore
import consent.ConsentSettings
import feature.DefaultPushFeatureProvider
import push.PushFeatureProvider

/**
 * Each dependency is created lazily on first access and then reused for this instance.
 */
open class AppComponents : PushModule {

    /**
     * Resolved from the app component at first use, so ProductCore must already be set up.
     */
    private val pushManagerLazy = lazy {
        getAppComponent(ProductCore.getInstance(), SettingsHolder::class).settings
    }

    /**
     * The tag manager uses the same tag service instance as optionalService.
     */
    private val componentLazy = lazy {
        PushTagManager(optionalService, eventBus = pushManager)
    }

    private val shareLazy = lazy {
        GeoPushConfig()
    }

    /**
     * The push service is returned as the consent storage and is built from pushConfig.
     */
    private val reminderLazy = lazy {
        UrbanAirshipPushService(pushConfig)
    }

    /**
     * Property names differ from the lazy names; check the override, not the lazy name.
     */
    private val navigatorLazy = lazy {
        DefaultPushFeatureProvider()
    }

    private val sessionStoreLazy = lazy {
        DefaultPushTagService()
    }

    private val pushManager: EventRepository get() = pushManagerLazy.value

    /**
     * Reset does nothing; lazily built values stay cached.
     */
    override fun onDestroy() {
    }

    override val pushProvider: PushFeatureProvider
        get() = navigatorLazy.value

    override val optionalService: PushTagService
        get() = sessionStoreLazy.value

    override val pushConfig: PushConfig
        get() = shareLazy.value

    override val storage: ConsentSettings
        get() = reminderLazy.value

    override val extras: PushTagManager
        get() = componentLazy.value
}
