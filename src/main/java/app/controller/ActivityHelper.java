package app.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.bus.EventBus;
import app.ui.details.LifecycleHooks;
import events.ShowDialogEvent;
import io.Subscribe;

/**
 * The part of every screen that the product adds (CoreModel.createActivityHelpers): while its
 * activity is started, it shows the dialogs that are posted for the screen in front
 * (ShowDialogEvent), on the main thread, under their tags.
 */
public class ActivityHelper implements LifecycleHooks {

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        EventBus.register(this);
    }

    @Override
    public void onStop() {
        EventBus.unregister(this);
    }

    @Subscribe
    public void onShowDialog(final ShowDialogEvent event) {
        main.post(() -> {
            if (activity instanceof FragmentActivity && !activity.isFinishing()) {
                event.getDialog().show(((FragmentActivity) activity).getSupportFragmentManager(), event.getTag());
            }
        });
    }
}
