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
        String map = String.join("\n", app.screen());
        assertTrue(map, map.contains("#map_container") && map.contains("[Actionbar venue list text]"));

        String categories = String.join("\n", app.tap("Actionbar venue list text").screen());
        assertTrue(categories, categories.contains("#row_title \"Rooms\""));
    }
}
