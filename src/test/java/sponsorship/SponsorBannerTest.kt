package sponsorship

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.Controller
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import schedule2.ScheduleItem
import sponsorship2.SponsorshipComponent
import sponsorship4.SponsorshipScheduleItem
import start.AppStart
import start.StartController
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

/**
 * The schedule's sponsorship join that the schedule feature registers: the stand-in's promo (one
 * banner every 30 sessions) comes down for the selected event as its app info changes and is put after each 30th session.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class SponsorBannerTest {

    private class Session(n: Int, override val day: ZonedDateTime?) : ScheduleItem {
        override val id = ObjectIdentifier(ObjectType("session"), n.toString())
    }

    @Test
    fun theStandInsBannerFollowsEvery30thSession() {
        AppStart.launch()
        val day = ZonedDateTime.parse("2026-09-15T08:00:00+02:00")
        val sessions = (1..61).map { Session(it, day) }

        val sponsored = CoreModel.getInstance().getComponent(SponsorshipComponent::class.java).createPresenter()
        val withBanners = Observable.just(sessions).compose(sponsored)
            .filter { list -> list.any { it is SponsorshipScheduleItem } }.firstOrError().toFuture()
        // The stand-in's settings (the event's selection clears them) and the event's cluster: the app info changes, the promo loads.
        StartController.cacheSettings(Controller.getAppContext())
        CoreModel.getInstance().getComponent(AppInfoProvider::class.java).setClusterGroup("eu-1")
        val list = withBanners.get(30, TimeUnit.SECONDS)

        val banners = list.withIndex().filter { it.value is SponsorshipScheduleItem }
        assertEquals(listOf(30, 61), banners.map { it.index })
        assertEquals("Northwind Labs: visit booth A1", (banners[0].value as SponsorshipScheduleItem).altText)
        assertEquals(63, list.size)
    }
}
