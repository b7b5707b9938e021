package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Loader;

import app.events.Nav;
import app.registration.data.DatabaseObservable;
import app.sync.SyncLoginRequest;
import app.util.ReplaceInfoUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program in its host: Robolectric has created the Application (StartController, that is
 * Controller); this starts the launcher activity as Android does for ACTION_MAIN, follows every
 * activity the app starts (the launcher hands on to the Loader until the model is loaded, which
 * hands back), and reads what the screen shows. A user's taps open other screens.
 * The app's activities make one task, as on a device: one that the app starts goes above the one
 * that started it (stopped below it), and when the top one finishes, the one below comes back.
 */
public final class AppStart {

    private static final long QUIET_MS = 1500;
    private static final long MAX_MS = 30000;

    /** The task's activities, its root first; the last one is current. */
    private final Deque<ActivityController<? extends Activity>> task = new ArrayDeque<>();

    /** What the app started for other apps (a share chooser, a viewer): intents naming no activity of its own. */
    public final List<Intent> others = new ArrayList<>();

    /** Starts the launcher activity that the manifest names and waits until the app settles. */
    public static AppStart launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).stream().findFirst()
                .map(r -> new Intent(main).setClassName(r.activityInfo.packageName, r.activityInfo.name))
                .orElseThrow(() -> new IllegalStateException("no launcher activity in the manifest"));
        AppStart app = new AppStart();
        Thread.sleep(QUIET_MS); // as on a device, the launcher comes up a moment after the application's start
        app.open(launcher);
        app.settle();
        return app;
    }

    /** Opens the screen that this intent names (a link, a route), as the app does, and waits until it settles. */
    public AppStart show(Intent intent) throws Exception {
        open(intent);
        settle();
        return this;
    }

    /**
     * Signs in with an e-mail and password through the app's login request; true once the stand-in
     * accepted them. The sign-in's fetch of the event list clears the settings cache: the stand-in's
     * settings go back in.
     */
    public static boolean signIn(String email, String password) throws InterruptedException {
        Boolean[] accepted = {null};
        SyncLoginRequest.login(Controller.getAppContext(), email, password, new SyncLoginRequest.LoginCallback() {
            @Override
            public void onResult(boolean isSuccess, int errorCode) {
                accepted[0] = isSuccess;
            }

            @Override
            public void onFailure() {
                accepted[0] = false;
            }
        });
        waitFor(() -> accepted[0] != null);
        StartController.cacheSettings(Controller.getAppContext());
        return Boolean.TRUE.equals(accepted[0]);
    }

    /** Runs the main looper while the app works in the background, until the condition holds (60 s at most, as a busy machine needs). */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** Moves the schedule's session to start tomorrow (the stand-in's sessions are over by now); its new start, in UTC. */
    public static LocalDateTime sessionStartingTomorrow(int serial) {
        LocalDateTime start = LocalDateTime.now(ZoneOffset.UTC).plusDays(1).withNano(0);
        new DatabaseObservable().blockingFirst().execSQL("UPDATE event SET time_start = ? WHERE serial = ?",
                new Object[]{start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), serial});
        return start;
    }

    /** The task's top activity, the one shown; null once none is left. */
    public Activity current() {
        return task.isEmpty() ? null : task.getLast().get();
    }

    /** Starts the activity above the current one (which pauses, then stops), or as the root of a cleared task. */
    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            task.forEach(activity -> activity.get().finish());
            removeFinished();
        }
        ActivityController<? extends Activity> below = task.peekLast();
        if (below != null) below.pause();
        ActivityController<? extends Activity> above = Robolectric.buildActivity(cls, intent);
        shadowOf(above.get()).setIsTaskRoot(task.isEmpty());
        task.add(above);
        above.setup();
        if (below != null) {
            below.stop();
            if ((below.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
                below.get().finish(); // kept off the back stack: it goes once another is above it
            }
        }
    }

    /**
     * Destroys the task's finishing activities; true if one went. When the top one went, the one
     * below comes back (restarted, started, resumed); the lowest one left is the task's root.
     */
    private boolean removeFinished() {
        ActivityController<? extends Activity> top = task.peekLast();
        boolean removed = false;
        for (Iterator<ActivityController<? extends Activity>> it = task.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> activity = it.next();
            if (activity.get().isFinishing()) {
                (activity == top ? activity.pause().stop() : activity).destroy();
                it.remove();
                removed = true;
            }
        }
        if (removed && !task.isEmpty()) {
            shadowOf(task.getFirst().get()).setIsTaskRoot(true);
            if (task.getLast() != top) {
                task.getLast().restart().resume();
            }
        }
        return removed;
    }

    /** Runs the main looper while the app works in the background, opening what it starts. */
    private void settle() throws Exception {
        long start = System.currentTimeMillis();
        long quietSince = start;
        // The Loader is shown while the event and its model load: the app isn't settled there.
        while ((System.currentTimeMillis() - quietSince < QUIET_MS || current() instanceof Loader)
                && System.currentTimeMillis() - start < MAX_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (current() != null) {
                frame(current().getWindow().getDecorView()); // as a device draws its frames: sliding views (the drawer) move on
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            boolean opened = next != null && next.getComponent() != null;
            if (opened) {
                open(next);
            } else if (next != null) {
                others.add(next);
            }
            if (removeFinished() || opened) {
                quietSince = System.currentTimeMillis();
            } else {
                Thread.sleep(50);
            }
        }
    }

    private static void frame(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                frame(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Taps the shown view with this text or description (or "back"), as a user would, or opens a link ("/path?query"). */
    public AppStart tap(String text) throws Exception {
        if ("back".equals(text)) {
            Dialog dialog = dialog(); // the back key goes to the dialog while it shows
            if (dialog != null) dialog.onBackPressed(); else current().onBackPressed();
        } else if (text.startsWith("/")) { // a link, as a menu item or the router opens it
            ReplaceInfoUtil.post(new Nav(Uri.parse(text)));
        } else {
            // what loads in the background comes into view a moment later
            View[] view = {null};
            waitFor(() -> (view[0] = reach(text)) != null);
            if (view[0] == null) {
                throw new IllegalArgumentException("nothing shown reads \"" + text + "\"");
            }
            click(view[0]);
        }
        settle();
        return this;
    }

    private static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) { // a row that listens itself takes the touch before its list
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** The shown view with this text; not in sight, the shown lists are scrolled down, as a user would, until it comes into view. */
    private View reach(String text) {
        List<View> roots = new ArrayList<>(roots().values());
        Collections.reverse(roots); // the popup and the dialog first: they are on top
        for (View root : roots) {
            View view = find(root, text);
            while (view == null && scroll(root)) {
                view = find(root, text);
            }
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The screen's window and, over it, the latest dialog of the screen and the latest popup window (a row's menu) while they show. */
    private Map<String, View> roots() {
        Map<String, View> roots = new LinkedHashMap<>();
        roots.put("screen", current().getWindow().getDecorView());
        Dialog dialog = dialog();
        if (dialog != null) {
            roots.put("dialog", dialog.getWindow().getDecorView());
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.put("popup", popup.getContentView());
        }
        return roots;
    }

    /** The latest dialog, while it shows over the current screen. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            for (Context context = dialog.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
                if (context == current()) {
                    return dialog;
                }
            }
        }
        return null;
    }

    private static boolean scroll(View view) {
        if (view.isShown() && view.canScrollVertically(1)) {
            view.scrollBy(0, view.getHeight() / 2);
            return true;
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scroll(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (text.equals(textOf(view)) || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String textOf(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString().trim() : null;
    }

    /** The shown views, one a line: class, id and text, indented by depth; a shown dialog's and popup's each after its own header line. */
    public List<String> screen() {
        List<String> lines = new ArrayList<>();
        Activity current = current();
        if (current == null) {
            lines.add("== no activity: the app's task is closed");
            return lines;
        }
        lines.add("== " + current.getClass().getName() + " \"" + current.getTitle() + "\"");
        roots().forEach((window, root) -> {
            if (!"screen".equals(window)) lines.add("== " + window);
            collect(root, 0, lines);
        });
        return lines;
    }

    private static void collect(View view, int depth, List<String> lines) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() != View.NO_ID && view.getResources() != null ? idName(view) : null;
        String text = textOf(view);
        CharSequence description = view.getContentDescription();
        boolean group = view instanceof ViewGroup;
        if (!group || id != null) {
            StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
            if (id != null) line.append(" #").append(id);
            if (text != null && !text.isEmpty()) line.append(" \"").append(text).append('"');
            if (description != null) line.append(" [").append(description).append(']');
            lines.add(line.toString());
        }
        if (group) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), depth + 1, lines);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
