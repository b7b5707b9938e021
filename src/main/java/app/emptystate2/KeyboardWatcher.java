package app.emptystate2;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard shows or hides: the keyboard is taken as shown while
 * the visible part of the activity's window is less than three quarters of the root view.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    /** Hears the keyboard's visibility changes. */
    public interface Listener {
        void onKeyboardToggled(boolean isVisible);
    }

    private final View root;
    private final Activity activity;
    private final Listener listener;
    private boolean visible;

    public KeyboardWatcher(View root, Activity activity, Listener listener) {
        this.root = root;
        this.activity = activity;
        this.listener = listener;
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        boolean shown = root.getHeight() > 0 && frame.height() < root.getHeight() * 3 / 4;
        if (shown != visible) {
            visible = shown;
            listener.onKeyboardToggled(shown);
        }
    }

    /** Stops watching. */
    public void release() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
