/*
 * Opens DualPanelActivity directly from an ACTION_VIEW intent whose azimov:/tabs link carries a
 * title and a JSON array of two tabs, each with a title and a url. The test waits for a venue name
 * to appear anywhere in the window, then checks the screen title and the pager's page count. It
 * clicks the "Find" label in the tab strip and waits for the search field inside the pager. find
 * is a depth-first search for a TextView with exactly the given text.
 */
package app.tabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A /tabs link opens one screen with a tab for each of its links, each tab showing its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class TabsLinkTest {

    @Test
    public void aTabsLinkShowsItsTabsAndTheirScreens() throws Exception {
        AppStart.launch();
        // Two entries, so the pager should report 2 pages: index 0 for venues and index 1 for
        // search.
        String tabs = "[{\"title\":\"Rooms\",\"url\":\"/venues?category=1\"},{\"title\":\"Find\",\"url\":\"/search\"}]";
        // Uri.encode escapes the JSON's quotes, brackets and braces, so the whole array travels as
        // the single tabs query value.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("azimov:/tabs?title=Places&tabs=" + Uri.encode(tabs)));
        Activity activity = Robolectric.buildActivity(DualPanelActivity.class, link).setup().get();
        assertTrue("the first tab lists the event's venues", // the first tab: the venues
                AppStart.waitFor(() -> find(activity.getWindow().getDecorView(), "Expo Hall") != null));
        assertEquals("Places", String.valueOf(activity.getTitle()));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // If no "Find" label exists, find returns null and this call throws NullPointerException,
        // failing the test.
        find(activity.findViewById(R.id.tabStrip), "Find").performClick();
        assertTrue("the second tab is the search screen", AppStart.waitFor(() -> pager.findViewById(R.id.searchField) != null));
        assertEquals("tapping the second tab shows it", 1, pager.getCurrentItem());
    }

    /**
     * Returns the first exact text match in depth-first order, or null. Hidden views are searched
     * too.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof check is part of the loop condition, so a view that is not a group runs
        // zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
