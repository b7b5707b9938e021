package app.analytics

import android.content.Context
import app.modules.ComponentInitializer
import app.res2.ClassNameHelper
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel

/**
 * Registers the Segment tracker with the analytics manager, with the event's write key
 * (CONFIG_segment_write_key), and starts the manager when the user's consent is already on (the
 * consent toggle starts and stops it afterwards).
 */
class AnalyticsInitializer(private val context: Context) : ComponentInitializer<AnalyticsComponent>() {

    override fun initialize(component: AnalyticsComponent) {
        val appInfoProvider = CoreModel.getInstance().getComponent(AppInfoProvider::class.java)
        val config = AdvertisingBannerObject(ClassNameHelper.getString("CONFIG_segment_write_key"))
        component.analyticsManager.addListener(AnalyticsTracker(context, config, appInfoProvider, component))
        if (component.config.isEnabled) component.analyticsManager.start()
    }
}
