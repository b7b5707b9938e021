/*
 * Starts the app, then builds DualPanelActivity with an ACTION_SEARCH intent whose query is
 * "indoors". It polls until the search results container holds a visible TextView whose text
 * includes the session's name. The recursive shows helper walks the results' view tree for that
 * text.
 */
package app.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertTrue;

/** A search from the main screen finds a session of the event's schedule by a word of its name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class SearchScreenTest {

    @Test
    public void searchFindsTheSessionByAWordOfItsName() throws Exception {
        AppStart.launch();
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "indoors");
        Activity activity = Robolectric.buildActivity(DualPanelActivity.class, search).setup().get();
        // the search bar waits before it searches
        assertTrue("the search results list the session", AppStart.waitFor(() -> {
            // The container is looked up again on every poll, because it may not exist yet. A null
            // container counts as not found.
            View results = activity.findViewById(R.id.search_results_container);
            return results != null && shows(results, "Finding your way indoors");
        }));
    }

    private static boolean shows(View view, String text) {
        // isShown is false when the view or any ancestor is hidden, so a hidden view skips its
        // whole subtree.
        if (!view.isShown()) {
            return false;
        }
        // Uses contains rather than equals, so a longer label that includes the name also matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
