/*
 * Launches the app, opens the venue list through its navigation link, then opens Main Hall,
 * waiting each time for the screen to settle.
 */
package app.venuemap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertTrue;

/** The menu's "Venues" row lists the event's venues; a venue opens with the rooms inside it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class VenueListTest {

    @Test
    public void venuesListOpensAVenueWithItsRooms() throws Exception {
        AppStart app = AppStart.launch().tap("/venues?category=1&title=Venues");
        // The list fills asynchronously, so the test waits until the category row and both venues
        // appear. The screen dump is the failure message.
        assertTrue(String.join("\n", app.screen()), AppStart.waitFor(() -> {
            String list = String.join("\n", app.screen());
            return list.contains("\"Rooms\"") && list.contains("\"Main Hall\"") && list.contains("\"Expo Hall\"");
        }));

        app.tap("Main Hall");
        // The header title shows that the screen is Main Hall's, Room A is a room inside it, and
        // Show on map is its action.
        assertTrue(String.join("\n", app.screen()), AppStart.waitFor(() -> {
            String venue = String.join("\n", app.screen());
            return venue.contains("#header_title \"Main Hall\"") && venue.contains("\"Room A\"") && venue.contains("\"Show on map\"");
        }));
    }
}
