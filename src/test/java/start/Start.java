package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command runs this: the program starts in Robolectric against the backend
 * stand-in and prints what its screen shows; -Dstart.taps="A;B" then taps the shown views that
 * read A, then B ("back" for the back key), printing each screen they open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppStart app = AppStart.launch();
        app.screen().forEach(System.out::println);
        String taps = System.getProperty("start.taps", "");
        for (String tap : taps.split(";")) {
            if (!tap.trim().isEmpty()) {
                System.out.println("-- tap \"" + tap.trim() + "\"");
                app.tap(tap.trim()).screen().forEach(System.out::println);
            }
        }
    }
}
