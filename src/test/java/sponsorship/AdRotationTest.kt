package sponsorship

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.widget.ImageSwitcher
import android.widget.ImageView
import app.controller.AdController
import app.util.FileCache
import com.selbero.azimov.Controller
import com.selbero.azimov.model.Syncable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * The banner rotation of the program's ad controller (a list's header carousel): started and
 * resumed, as the list's screen starts, it shows its banners; paused, it shows no further one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class AdRotationTest {

    @Test
    fun resumedRotationShowsBannersAndPausedShowsNoMore() {
        val context = Controller.getAppContext()
        val loads = AtomicInteger()
        fun banner(number: Long): Syncable = object : Syncable {
            override fun sync(context: Context, ignoreLastUpdate: Boolean, ignoreNotifications: Boolean, callback: FileCache.BitmapCallback) {
                loads.incrementAndGet()
                callback.onBitmap("banner-$number.png", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), false)
            }
            override fun name() = "Banner $number"
            override fun getSerial() = number
            override fun getKey() = ""
        }
        val switcher = ImageSwitcher(context).apply { setFactory { ImageView(context) } }
        val controller = AdController("empty", switcher, null) // no page of its own: it shows these banners
        controller.ads = arrayListOf(banner(1), banner(2))

        controller.startRotation()
        controller.resumeRotation()
        assertTrue("a banner is shown", AppStart.waitFor { switcher.currentView.tag != null })

        controller.pauseRotation()
        val shown = loads.get()
        repeat(160) { // 8 s: more than a banner's turn (its slide and its 5 s)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        assertEquals("no banner follows while paused", shown, loads.get())
        controller.stopRotation()
    }
}
