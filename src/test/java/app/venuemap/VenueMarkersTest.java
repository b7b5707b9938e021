package app.venuemap;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.selbero.azimov.model.CachePrefs;
import com.selbero.azimov.model.UserLocationStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res2.ClassNameHelper;
import app.screens2.BaseMapFragment;
import app.ui.map.MapHostFragment;
import app.ui.map.MapUtils;
import mapview.MapController;
import start.AppStart;
import start.MapModule;
import start.StartController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The venue map (`/map`) puts on its Google map a marker for each top-level venue of its region that
 * shows at the map's zoom, titled with the venue's name and keyed by it (the map opens at its least
 * zoom: Expo Hall shows, not Main Hall (from zoom 16), its room A or Hall B, on the deep map). A
 * user's pin on it keeps the icon picked in its menu: the pin storage holds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class VenueMarkersTest {

    @Test
    public void theMapShowsItsRegionsVenues() throws Exception {
        AppStart app = AppStart.launch().tap("/map");
        assertTrue(String.join("\n", app.screen()), AppStart.waitFor(() -> titles().contains("Expo Hall VENUE-503- ")));
        assertEquals(Arrays.asList("Expo Hall VENUE-503- "), titles());

        CachePrefs.getInstance().putString(ClassNameHelper.cacheKey("my_pin_marker_labels"), "Red,Blue");
        CachePrefs.getInstance().putString(ClassNameHelper.cacheKey("my_pin_marker_resources"), "default_marker,checkmark");
        UserLocationStorage storage = new UserLocationStorage();
        storage.open(app.current());
        long pin = storage.insertUserLocation("My pin", "0", "0", "default_marker");
        storage.close();
        BaseMapFragment map = find(((FragmentActivity) app.current()).getSupportFragmentManager().getFragments(), BaseMapFragment.class);
        MapController[] controller = {null};
        find(map.getChildFragmentManager().getFragments(), MapHostFragment.class).getMapControllerAsync(c -> controller[0] = c);
        assertTrue(AppStart.waitFor(() -> controller[0] != null));
        map.onMarkerSelected(controller[0].addMarker(MapUtils.createMarkerOptions(app.current(), new LatLng(0, 0), "default_marker", "My pin", pin)));
        assertTrue(String.join("\n", app.screen()), AppStart.waitFor(() -> String.join("\n", app.screen()).contains("\"Option change icon\"")));
        app.tap("Option change icon");
        assertTrue(String.join("\n", app.screen()), AppStart.waitFor(() -> String.join("\n", app.screen()).contains("\"Blue\"")));
        app.tap("Blue");
        assertEquals("checkmark", icon(storage, pin));
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : MapModule.markers()) titles.add(marker.getTitle() + " " + marker.getSnippet());
        return titles;
    }

    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager().getFragments(), type);
            if (child != null) return child;
        }
        return null;
    }

    private static String icon(UserLocationStorage storage, long pin) {
        storage.open(StartController.getAppContext());
        try (Cursor rows = storage.queryUserLocations()) {
            while (rows.moveToNext()) {
                if (rows.getLong(0) == pin) return rows.getString(4);
            }
            return null;
        } finally {
            storage.close();
        }
    }
}
