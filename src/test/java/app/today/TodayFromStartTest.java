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
 * CurrentTimeSource, reads that time): the Today screen greets for the morning and heads its
 * list with that day. Signed in and following the opening keynote (8:00, over) and the 11:30 talk
 * on their screens, the Today screen lists the coming talk, not the keynote. Its list first shows
 * the sessions with their default (unfollowed) actions and the followed ones once the interests'
 * stored states arrive (InterestActionSource), so the test waits for them.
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
    public void todayGreetsForTheMorningAndListsTheFollowedComingTalk() throws Exception {
        AppStart app = AppStart.launch();
        List<String> screen = app.screen();
        assertTrue(screen.toString(), screen.stream().anyMatch(line -> line.contains("#screen_title_view \"Good morning\"")));
        assertTrue(screen.toString(), screen.stream().anyMatch(line -> line.contains("#first_text_view \"Tue, Sep 15\"")));

        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"));
        for (String link : new String[] {"/event/1001", "/event/1003", "/today"}) {
            app.show(new Intent(Controller.getAppContext(), DualPanelActivity.class).putExtra("navigation", Uri.parse(link)));
            if (!link.equals("/today")) {
                app.tap("Add this session to your interests");
            }
        }
        assertTrue(app.screen().toString(), AppStart.waitFor(() -> app.screen().toString().contains("\"Finding your way indoors\"")));
        screen = app.screen();
        assertFalse(screen.toString(), screen.toString().contains("\"No upcoming sessions\""));
        assertFalse(screen.toString(), screen.toString().contains("\"Opening keynote: Simple systems\""));
    }
}
