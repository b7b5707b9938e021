package app.venuemap;

import android.widget.EditText;

import com.selbero.azimov.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertTrue;

/**
 * A beacon's arrival (the beacon test screen hands it to the beacon controller as a scan would)
 * fires the event's in-range action for that beacon: "Around me" then lists the beacon's venue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class BeaconVisitTest {

    @Test
    public void anArrivalPutsTheBeaconsVenueAroundMe() throws Exception {
        AppStart app = AppStart.launch().tap("/around_me?title=Around me");
        assertTrue(!String.join("\n", app.screen()).contains("\"Main Hall\""));

        app.tap("/beacon_debug");
        ((EditText) app.current().findViewById(R.id.beacon_major_id)).setText("501"); // the beacon's major
        app.tap("Trigger");

        app.tap("/around_me?title=Around me");
        assertTrue(String.join("\n", app.screen()), AppStart.waitFor(() -> String.join("\n", app.screen()).contains("\"Main Hall\"")));
    }
}
