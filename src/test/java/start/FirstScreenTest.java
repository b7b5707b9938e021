package start;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The program starts as Android starts it: with no event chosen yet it selects its own (the
 * stand-in's, from the cluster guide), downloads that event's schedule database and comes to the
 * main screen on the menu's default item, the Today screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class FirstScreenTest {

    @Test
    public void startsOnTheLoadedMainScreen() throws Exception {
        AppStart app = AppStart.launch();
        assertTrue("the model is loaded", Loader.appInitialized);
        assertTrue("main screen: " + app.screen(), app.current() instanceof DualPanelActivity);
        assertEquals("the event's menu opened its default item: " + app.screen(), "Today", String.valueOf(app.current().getTitle()));
        assertTrue("the Today screen: " + app.screen(), AppStart.waitFor(() -> app.screen().stream().anyMatch(line -> line.contains("#screen_title_view"))));
    }
}
