package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A first start on a device with no room left for the event's schedule database: the Loader says
 * so, instead of waiting for the database for ever, and closes once the message is taken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class StartWithoutRoomTest {

    @Test
    public void theLoaderSaysThereIsNoRoomAndCloses() throws Exception {
        ShadowStatFs.registerStats("/", 100000, 0, 0); // the device's storage is full
        AppStart app = AppStart.launch();
        assertTrue(String.join("\n", app.screen()), AppStart.waitFor(() ->
                String.join("\n", app.screen()).contains("\"Not enough free space to store the event's content.\"")));
        app.tap("Error dialog button");
        assertNull(String.join("\n", app.screen()), app.current());
    }
}
