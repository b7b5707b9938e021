package inbox

import android.os.Bundle
import com.pritelor.core.model.CoreModel
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import push.PushScreen
import start.AppStart
import start.StartController
import java.util.concurrent.TimeUnit

/** A rich push that arrives is listed by the push inbox screen's view model, with its title and alert. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class PushInboxTest {

    @Test
    fun arrivedRichPushIsListedInTheInbox() {
        AppStart.launch()
        // Airship takes off through the app's autopilot that the manifest names; if it hasn't yet, as the SDK would at start.
        if (!UAirship.isFlying()) UAirship.takeOff(RuntimeEnvironment.getApplication(),
            AirshipConfigOptions.Builder().setDevelopmentAppKey("test-app-key").setDevelopmentAppSecret("test-app-secret").build(), null)
        val inbox = CoreModel.getInstance().getFeature(PushScreen::class.java).createPushPresenter()
            .create(BaseInboxViewModel::class.java)

        UAirship.shared().pushManager.deliverPush(PushMessage(Bundle().apply {
            putString(PushMessage.EXTRA_RICH_PUSH_ID, "msg-1")
            putString(PushMessage.EXTRA_TITLE, "Keynote moved")
            putString(PushMessage.EXTRA_ALERT, "The keynote is now in Hall B")
        }))

        val listed = inbox.state.filter { it.data.isNotEmpty() }.timeout(10, TimeUnit.SECONDS).blockingFirst().data
        assertEquals(listOf("Keynote moved" to "The keynote is now in Hall B"), listed.map { it.title to it.description })
    }
}
