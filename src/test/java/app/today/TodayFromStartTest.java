package app.today;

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

import static org.junit.Assert.assertTrue;

/**
 * From the program's start on the event's first day at 10:15 (the Today screen's clock,
 * CurrentTimeSource, reads that time): the Today screen greets for the morning and heads its
 * list with that day.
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
    public void todayGreetsForTheMorningOfTheEventsDay() throws Exception {
        AppStart app = AppStart.launch();
        AppStart.waitFor(() -> app.screen().stream().anyMatch(line -> line.contains("#screen_title_view \"Good morning\""))
                && app.screen().stream().anyMatch(line -> line.contains("#first_text_view \"Tue, Sep 15\"")));
        List<String> screen = app.screen();
        assertTrue(screen.toString(), screen.stream().anyMatch(line -> line.contains("#screen_title_view \"Good morning\"")));
        assertTrue(screen.toString(), screen.stream().anyMatch(line -> line.contains("#first_text_view \"Tue, Sep 15\"")));
    }
}
