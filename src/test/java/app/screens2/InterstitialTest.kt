package app.screens2

import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * From the program's start: a menu link that carries an interstitial (its foreground image, `interstitial_fg_url`)
 * shows that image full screen (no action bar) first, and after its time (`interstitial_duration`) the screen the link names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class InterstitialTest {

    @Test
    fun aLinksInterstitialShowsBeforeItsScreen() {
        val app = AppStart.launch()
        app.tap("/indexes?category=1&title=Speakers&interstitial_duration=5&interstitial_fg_url=banner_image")
        val shown = app.current() as AppCompatActivity
        assertTrue(shown.supportFragmentManager.fragments.any { it is InterstitialImageFragment && it.isVisible })
        assertTrue(AppStart.waitFor { shown.findViewById<ImageView>(R.id.imageView)!!.drawable != null })
        assertTrue(app.screen().toString(), shown.findViewById<ImageView>(R.id.imageView)!!.isShown)
        assertFalse(shown.supportActionBar!!.isShowing)

        val context = RuntimeEnvironment.getApplication()
        assertTrue(AppStart.waitFor { shadowOf(context).peekNextStartedActivity() != null })
        app.show(shadowOf(context).nextStartedActivity)
        assertTrue(app.screen().toString(), AppStart.waitFor { app.screen().any { it.endsWith("\"Grace Okafor\"") } })
    }
}
