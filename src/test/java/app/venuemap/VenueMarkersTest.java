package app.venuemap;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppStart;
import start.MapModule;
import start.StartController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The venue map (`/map`) puts on its Google map a marker for each top-level venue of its region that
 * shows at the map's zoom, titled with the venue's name and keyed by it (the map opens at its least
 * zoom: Expo Hall shows, not Main Hall (from zoom 16), its room A or Hall B, on the deep map).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class VenueMarkersTest {

    @Test
    public void theMapShowsItsRegionsVenues() throws Exception {
        AppStart app = AppStart.launch().tap("/map");
        assertTrue(String.join("\n", app.screen()), AppStart.waitFor(() -> titles().contains("Expo Hall VENUE-503- ")));
        assertEquals(Arrays.asList("Expo Hall VENUE-503- "), titles());
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : MapModule.markers()) titles.add(marker.getTitle() + " " + marker.getSnippet());
        return titles;
    }
}
