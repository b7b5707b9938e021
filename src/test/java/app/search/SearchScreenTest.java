package app.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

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
import static org.robolectric.Shadows.shadowOf;

/** A search from the main screen finds a session of the event's schedule by a word of its name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class SearchScreenTest {

    @Test
    public void searchFindsTheSessionByAWordOfItsName() throws Exception {
        AppStart.launch();
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "indoors");
        Activity activity = Robolectric.buildActivity(DualPanelActivity.class, search).setup().get();
        boolean found = false;
        for (int i = 0; i < 100 && !found; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the search bar waits before it searches
            View results = activity.findViewById(R.id.search_results_container);
            found = results != null && shows(results, "Finding your way indoors");
            Thread.sleep(50);
        }
        assertTrue("the search results list the session", found);
    }

    private static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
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
