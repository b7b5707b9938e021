package app.telrolin;

import com.prisaza.dm.android.mapsdk.HDMFeature;
import com.prisaza.dm.android.mapsdk.jni.RendererStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertTrue;

/**
 * A venue on the deep map (its map region a deep map) shows it on the map on its screen: the map
 * SDK loads the stand-in's map and pans to the venue's feature, which the renderer then holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class DeepMapTest {

    @Test
    public void aDeepMapVenueShowsItsFeatureOnTheMap() throws Exception {
        AppStart app = AppStart.launch().tap("/venues?category=1&title=Venues").tap("Hall B");
        assertTrue("the venue's feature is on the map", AppStart.waitFor(() -> venueFeature() != null));
        String screen = String.join("\n", app.screen());
        assertTrue(screen, screen.contains("\"SHOW ON MAP\"") && screen.contains("#map_overlay"));
    }

    private static HDMFeature venueFeature() {
        for (long id = 1; id < 100; id++) {
            HDMFeature feature = RendererStandIn.getInstance().getFeatureWithId(id);
            if (feature != null && "ven-504".equals(feature.getOriginalSerial())) return feature;
        }
        return null;
    }
}
