package app.today;

import android.content.Intent;
import android.net.Uri;

import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import app.today2.CurrentTimeSource;
import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From the program's start on the event's first day at 10:15 (the Today screen's clock,
 * CurrentTimeSource, reads that time), signed in and following the opening keynote (8:00, over)
 * and the 11:30 talk: the Today screen greets the user for the morning and lists under that day
 * the coming talk, not the keynote.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class, shadows = TodayFromStartTest.EventMorning.class, instrumentedPackages = "app.today2")
public class TodayFromStartTest {

    /** The device's clock on the morning of the stand-in's event. */
    @Implements(CurrentTimeSource.class)
    public static class EventMorning {
        @Implementation
        protected ZonedDateTime getCurrentTime() {
            return ZonedDateTime.of(2026, 9, 15, 10, 15, 0, 0, ZoneId.systemDefault());
        }
    }

    @Test
    public void todayShowsTheDaysComingSessions() throws Exception {
        AppStart app = AppStart.launch();
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"));
        for (String link : new String[] {"/event/1001", "/event/1003", "/today"}) {
            app.show(new Intent(Controller.getAppContext(), DualPanelActivity.class).putExtra("navigation", Uri.parse(link)));
            if (!link.equals("/today")) {
                app.tap("Add this session to your interests");
            }
        }

        List<String> screen = app.screen();
        assertTrue(screen.toString(), screen.stream().anyMatch(line -> line.contains("#screen_title_view \"Good morning, ada@example.org\"")));
        assertTrue(screen.toString(), screen.stream().anyMatch(line -> line.contains("#first_text_view \"Tue, Sep 15\"")));
        assertTrue(screen.toString(), screen.stream().anyMatch(line -> line.contains("\"Finding your way indoors\"")));
        assertFalse(screen.toString(), screen.stream().anyMatch(line -> line.contains("\"Opening keynote: Simple systems\"")));
    }
}
