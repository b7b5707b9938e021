/*
 * Builds the venue adapter with its current-location row, loads three venues and filters them,
 * reading each match count from the listener's onCountChanged. The helper clears the count and
 * pumps the main looper until a fresh one arrives, so each assertion sees that query's result.
 */
package app.lanrania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import venue.data.VenueItem;

/** The venue picker's list narrows to the venues whose name or subtitle holds what the user types. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VenuePickerFilterTest {
    /**
     * Holds -1 until onCountChanged reports after the latest filter call.
     */
    private final int[] counts = {-1};

    @Test
    public void typingNarrowsTheVenuesBelowTheCurrentLocationRow() throws Exception {
        // picking the start point: row 0 is "Use current location"
        VenueAdapter adapter = new VenueAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(), true);
        adapter.setListener(new VenueAdapter.ItemClickListener() {
            @Override public void onItemClick(View view, int position) {}
            @Override public void onCountChanged(int count) { counts[0] = count; }
        });
        adapter.setData(Arrays.asList(
                new VenueItem("1", "V-1", "Main Hall", "Level 0", null, false),
                new VenueItem("2", "V-2", "Room 12", "Next to the hall", null, true),
                new VenueItem("3", "V-3", "Cafe", "Level 1", null, false)));

        // "HALL" matches "Main Hall" by name and "Next to the hall" by subtitle despite the case
        // difference: 2 venues, 3 rows with the location row.
        filter(adapter, "HALL");
        assertEquals(2, counts[0]);
        assertEquals(3, adapter.getItemCount());
        assertEquals("V-1", adapter.getItem(1).getOriginalSerial());
        assertEquals("V-2", adapter.getItem(2).getOriginalSerial());

        // An empty query brings back all three venues, so Cafe sits at position 3 after the
        // location row.
        filter(adapter, "");
        assertEquals(3, counts[0]);
        assertEquals("Cafe", adapter.getItem(3).getName());
    }

    /** The filter works on a worker thread and publishes on the main one. */
    private void filter(VenueAdapter adapter, String text) throws InterruptedException {
        counts[0] = -1;
        adapter.getFilter().filter(text);
        // 200 rounds of 10 ms allow about two seconds; if no count arrives, counts stays -1 and
        // the assertion after the call fails.
        for (int i = 0; i < 200 && counts[0] < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
