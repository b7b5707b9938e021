package app.sections;

import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.view.CollapsibleItemsView;
import com.pritelor.core.model.ProductCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.api.ApiEndpoint;
import app.details.DetailsSectionFactory;
import app.eventdetail.DetailPlugin;
import app.screens2.DetailsFragment;
import app.ui.details.ViewProvider;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A session's screen shows its share section (as its details_display row names it); tapping
 * "Share by e-mail" starts the share chooser with an e-mail whose text carries the session's link.
 * The header section with title and category shows a session's subtitle, with or without a
 * coloured category. A long session list's second "show more" tap before its rows come in is let go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class ShareSessionTest {

    @Test
    public void sharingASessionByEmailStartsTheChooserWithItsLink() throws Exception {
        AppStart app = AppStart.launch();
        app.show(new Intent(Controller.getAppContext(), DualPanelActivity.class).putExtra("navigation", Uri.parse("/event/1001")));
        app.tap("Share by e-mail");
        assertEquals(app.others.toString(), 1, app.others.size());
        Intent chooser = app.others.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Opening keynote: Simple systems", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT),
                email.getStringExtra(Intent.EXTRA_TEXT).endsWith(ApiEndpoint.getBaseUrl() + "/share?event=AZ26&session_id=1001"));

        // The header section with title and category shows the subtitle of the speakers' dinner too,
        // which has no coloured category.
        app.show(new Intent(Controller.getAppContext(), DualPanelActivity.class).putExtra("navigation", Uri.parse("/event/1006")));
        Deque<Fragment> fragments = new ArrayDeque<>(((FragmentActivity) app.current()).getSupportFragmentManager().getFragments());
        while (!(fragments.peek() instanceof DetailsFragment)) {
            fragments.addAll(fragments.pop().getChildFragmentManager().getFragments());
        }
        DetailsFragment details = (DetailsFragment) fragments.peek();
        MatrixCursor row = new MatrixCursor(new String[]{"sort_order", "header_title", "style", "data_extension_key", "options", "access_restriction", "serial", "editable"});
        row.addRow(new Object[]{1, "About", "header_longbreathed_title_and_category", null, null, null, 30, 0});
        row.moveToFirst();
        TextView subtitle = new DetailsSectionFactory(new Event(1006), details, ProductCore.getInstance().getFeature(DetailPlugin.class))
                .createForCursor(row).inflateView(new FrameLayout(app.current())).findViewById(R.id.subtitle);
        assertEquals("By invitation", subtitle.getText().toString());

        // 40 rows, 3 shown: expanding adds the other 37 (and their dividers) after a short delay
        CollapsibleItemsView list = new CollapsibleItemsView(app.current());
        list.setViewCreator(new ViewProvider() {
            public View getView() { return new View(app.current()); }
            public View createView(int position, ViewGroup parent) { return new View(app.current()); }
        });
        list.populate(0, 40);
        app.current().addContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.toggle();
        list.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(81, list.getChildCount());
    }
}
