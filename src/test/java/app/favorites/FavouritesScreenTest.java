/*
 * Launches the app, opens the drawer and taps Favourites. It reads the screen as lines of text and
 * checks the activity's title, a Speaker tab and the label of the bottom bar's sync button.
 */
package app.favorites;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The drawer's Favourites row opens the favourites screen: its tabs, one a favouritable type of
 * the event, and its bottom bar with the sync button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class FavouritesScreenTest {

    @Test
    public void theFavouritesRowOpensItsScreen() throws Exception {
        AppStart app = AppStart.launch().tap("Drawer open").tap("Favourites");
        // The wait's result is not asserted: if it times out, the assertions below still run and
        // put the screen's lines as they were then into their messages.
        AppStart.waitFor(() -> app.screen().stream().anyMatch(line -> line.endsWith("TextView \"Speaker\""))
                && app.screen().stream().anyMatch(line -> line.endsWith("#bottom_bar_item_label \"Sync favorites\"")));
        List<String> screen = app.screen();
        assertEquals("the Favourites screen: " + screen, "Favourites", String.valueOf(app.current().getTitle()));
        assertTrue("its tabs: " + screen, screen.stream().anyMatch(line -> line.endsWith("TextView \"Speaker\"")));
        assertTrue("its bottom bar's sync button: " + screen,
                screen.stream().anyMatch(line -> line.endsWith("#bottom_bar_item_label \"Sync favorites\"")));
    }
}
