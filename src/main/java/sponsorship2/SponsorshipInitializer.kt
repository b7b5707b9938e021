/*
 * On initialize, it takes the schedule screen component from the ProductCore singleton. It adds a
 * SponsorshipItemMapper transformer to that component's page mapper and a
 * SponsorshipViewHolderFactory to its view holder registry. It then registers a Glide loader so
 * that SponsorshipViewModel models load as InputStream data.
 */
package sponsorship2

import app.extensions.getScreenComponent2
import app.modules.ComponentInitializer
import app.schedule.ScheduleScreenComponent
import sponsorship.SponsorshipViewModel
import app.sponsorship5.SponsorshipItemMapper
import app.sponsorship5.SponsorshipViewHolderFactory
import app.glide.StringListModelLoaderFactory

import com.bumptech.glide.Glide
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Controller

import java.io.InputStream

internal open class SponsorshipInitializer : ComponentInitializer<SponsorshipComponent>() {

    override fun initialize(component: SponsorshipComponent) {

        val productCore = ProductCore.getInstance()
        val scheduleComponent = productCore.getScreenComponent2(ScheduleScreenComponent::class)
        scheduleComponent.getSchedulePageMapper().registerTransformer(SponsorshipItemMapper())
        scheduleComponent.getViewHolderFactoryRegistry().register(SponsorshipViewHolderFactory())

        // append places this loader after any loaders already registered for the same model and
        // data classes.
        Glide.get(Controller.getAppContext()).getRegistry().append(SponsorshipViewModel::class.java, InputStream::class.java, StringListModelLoaderFactory())

    }

}
