package app.drawer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The drawer lists the event's menu (its sections' headers and rows, from the schedule
 * database's navigation tables), and tapping a row opens that row's screen and closes the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class DrawerMenuTest {

    @Test
    public void theDrawerListsTheMenuAndARowOpensItsScreen() throws Exception {
        AppStart app = AppStart.launch().tap("Drawer open");
        assertTrue("the first section's header and rows: " + app.screen(), AppStart.waitFor(() -> {
            List<String> drawer = app.screen();
            return drawer.stream().anyMatch(line -> line.endsWith("#title \"Event\""))
                    && drawer.stream().anyMatch(line -> line.endsWith("#title \"Schedule\""));
        }));

        app.tap("Search"); // a row of the second section, "Me", further down the list
        assertTrue("its search field: " + app.screen(), AppStart.waitFor(() -> app.screen().stream().anyMatch(line -> line.contains("#searchField"))));
        List<String> screen = app.screen();
        assertEquals("the Search screen: " + screen, "Search", String.valueOf(app.current().getTitle()));
        assertFalse("the drawer is closed: " + screen, screen.stream().anyMatch(line -> line.contains("#rv_menu_items")));
    }
}
