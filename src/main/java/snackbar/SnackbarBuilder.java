/*
 * Collects a message, duration, optional action, action colour and cancel listener through chained
 * setters, then shows them on show(). With a view it shows a snackbar; without one it shows a
 * toast, which uses only the message and duration. Instances come from create, make or from, the
 * last returning null when no activity can show it.
 */
package snackbar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.selbero.azimov.Controller;

import app.messages.MessageBuilder;
import app.util.AppUtil;

/**
 * Shows a message as a snackbar on a view's screen, or as a toast when no view is given.
 */
public class SnackbarBuilder implements MessageBuilder {
    private final View view;
    private CharSequence message;
    /**
     * Stays SHORT unless duration is called.
     */
    private ToastDuration duration = ToastDuration.SHORT;
    private CharSequence actionText;
    private View.OnClickListener actionListener;
    private Integer actionColor;
    private OnCancelListener onCancel;

    protected SnackbarBuilder(View view) {
        this.view = view;
    }

    /** A message not tied to any screen: shown as a toast. */
    public static SnackbarBuilder create() {
        return new SnackbarBuilder(null);
    }

    /** A message on the screen that holds view; a toast when view is null. */
    public static SnackbarBuilder make(View view) {
        return new SnackbarBuilder(view);
    }

    /** A message on an activity's screen; null when there is no live activity to show it on. */
    public static SnackbarBuilder from(Context context) {
        // A context that is not an Activity, or an activity already finishing, yields null, so
        // callers of from must check for null before chaining.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        // The activity's content root becomes the snackbar's anchor, so the snackbar is shown
        // within that activity's layout.
        return new SnackbarBuilder(((Activity) context).findViewById(android.R.id.content));
    }

    @Override
    public SnackbarBuilder message(int messageRes) {
        // The text is read from the application context, so it follows the app's resources rather
        // than any activity's, and as a CharSequence it keeps its styling.
        return message(Controller.getAppContext().getText(messageRes));
    }

    @Override
    public SnackbarBuilder message(CharSequence message) {
        this.message = message;
        return this;
    }

    @Override
    public SnackbarBuilder duration(ToastDuration duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public SnackbarBuilder setActionText(CharSequence text, View.OnClickListener listener) {
        this.actionText = text;
        this.actionListener = listener;
        return this;
    }

    @Override
    public SnackbarBuilder setActionRes(int textRes, View.OnClickListener listener) {
        return setActionText(Controller.getAppContext().getText(textRes), listener);
    }

    @Override
    public SnackbarBuilder setActionColor(int color) {
        this.actionColor = color;
        return this;
    }

    @Override
    public SnackbarBuilder setOnCancel(OnCancelListener listener) {
        this.onCancel = listener;
        return this;
    }

    @Override
    public void show() {
        if (!AppUtil.isMainThread()) { // callers show messages from any thread (a proxy call's error, on the call's)
            // Only a reference to this builder is posted, so fields changed before the UI thread
            // runs it are the ones shown.
            AppUtil.runOnUiThread(this::show);
            return;
        }
        if (view == null) {
            // Any duration other than SHORT gives a long toast. Action text, colour and onCancel
            // are ignored on this path.
            Toast.makeText(Controller.getAppContext(), message,
                    duration == ToastDuration.SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            return;
        }
        // SHORT and LONG map to the snackbar's own lengths. Any other duration gives
        // LENGTH_INDEFINITE, which stays until it is dismissed or replaced.
        int length = duration == ToastDuration.SHORT ? Snackbar.LENGTH_SHORT
                : duration == ToastDuration.LONG ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_INDEFINITE;
        Snackbar snackbar = Snackbar.make(view, message, length);
        if (actionText != null) {
            snackbar.setAction(actionText, actionListener);
        }
        if (actionColor != null) {
            snackbar.setActionTextColor(actionColor);
        }
        if (onCancel != null) {
            // The callback is added only when onCancel was set, so a snackbar without a listener
            // reports no dismissal.
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar bar, int event) {
                    // Only swipe, timeout and a replacing snackbar are passed on. A dismissal
                    // through the action button or a manual dismiss calls onCancel with nothing.
                    if (event == DISMISS_EVENT_SWIPE) {
                        onCancel.onCancel(Action.SWIPE);
                    } else if (event == DISMISS_EVENT_TIMEOUT) {
                        onCancel.onCancel(Action.TIMEOUT);
                    } else if (event == DISMISS_EVENT_CONSECUTIVE) {
                        onCancel.onCancel(Action.REPLACED);
                    }
                }
            });
        }
        snackbar.show();
    }
}
