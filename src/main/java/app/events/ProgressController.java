/*
 * Drives a progress bar in the action bar's custom view. The constructor hides the home, title and
 * up items; onIndex() posts each progress value to the main thread, and at 100 or more the custom
 * view is hidden and those items return. onTitle() swaps the bar for a done button, and tapping it
 * hides the button, shows the bar again and posts a ProgressEvent on the event bus.
 */
package app.events;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.progress.ProgressEvent;

import app.res2.ResourceIds;

import app.ui.details.TitleListener;

import app.util.AppUtil;

import app.bus.EventBus;

/**
 * Controls the progress bar shown in the action bar's custom view
 */
public class ProgressController implements TitleListener {
    private final ProgressBar progressBar;
    private final androidx.appcompat.app.ActionBar activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ProgressController(androidx.appcompat.app.ActionBar activity) {
        this.activity = activity;
        // The action bar's custom view must be set before construction, since getCustomView() is
        // read here.
        this.progressBar = ProgressBar.class.cast(activity.getCustomView().findViewById(ResourceIds.progressBar));
        /**
         * Disable navigation
         */
        activity.setDisplayShowHomeEnabled(false);
        activity.setDisplayShowTitleEnabled(false);
        activity.setDisplayHomeAsUpEnabled(false);
    }

    private void onItemDone(View view) {
        view.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        /**
         * Signal that we are completed
         */
        EventBus.post(new ProgressEvent());
    }

    private void showCompletion() {
        progressBar.setVisibility(View.GONE);

        final ImageView image = ImageView.class.cast(activity.getCustomView().findViewById(ResourceIds.doneButton));
        if (image != null) {
            image.setVisibility(View.VISIBLE);
            image.setOnClickListener(view -> onItemDone(view));
        }
    }

    private void updateProgress(int value) {
        progressBar.setProgress(value);
        // A value of 100, or any higher value, ends the progress display; lower values only move
        // the bar.
        if (value >= 100) {
            activity.setDisplayShowCustomEnabled(false);
            activity.setDisplayShowHomeEnabled(true);
            activity.setDisplayShowTitleEnabled(true);
            activity.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onTitle(String title) {
        // The title text is not used; only the call itself triggers the completion view.
        AppUtil.runOnUiThread(() -> showCompletion());
    }

    @Override
    public void onIndex(int index) {
        handler.post(() -> updateProgress(index));
    }
}
