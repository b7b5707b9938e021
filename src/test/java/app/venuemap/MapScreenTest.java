/*
 * Drives the app from launch through the venue list to Main Hall's "Show on map", then waits for
 * the map screen before using its action bar.
 */
package app.venuemap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertTrue;

/** A venue's "Show on map" opens the venue map; its venue list button lists the venue categories. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class MapScreenTest {

    @Test
    public void aVenueOpensTheMapWhichListsTheVenueCategories() throws Exception {
        AppStart app = AppStart.launch().tap("/venues?category=1&title=Venues").tap("Main Hall").tap("Show on map");
        // The map screen builds asynchronously, so the test polls the screen dump until the map
        // container and the venue-list action both appear. On failure the dump is the message.
        assertTrue(String.join("\n", app.screen()), AppStart.waitFor(() -> {
            String map = String.join("\n", app.screen());
            return map.contains("#map_container") && map.contains("[Actionbar venue list text]");
        }));

        // Taps by the same label that the dump shows in brackets.
        app.tap("Actionbar venue list text");
        // A row titled "Rooms" marks the list of venue categories.
        assertTrue(String.join("\n", app.screen()), AppStart.waitFor(() -> String.join("\n", app.screen()).contains("#row_title \"Rooms\"")));
    }
}
