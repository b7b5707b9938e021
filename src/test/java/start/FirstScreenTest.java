package start;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** The program starts as Android starts it and comes to its first screen, the loaded main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class FirstScreenTest {

    @Test
    public void startsOnTheLoadedMainScreen() throws Exception {
        AppStart app = AppStart.launch();
        assertTrue("the model is loaded", Loader.appInitialized);
        assertTrue("main screen: " + app.screen(), app.current() instanceof DualPanelActivity);
        assertTrue("main screen shows texts: " + app.screen(),
                app.screen().stream().skip(1).anyMatch(line -> line.contains("\"")));
    }
}
