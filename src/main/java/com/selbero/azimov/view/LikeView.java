package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.res2.ResIdsSecond;
import app.sync.BackgroundExecutor;
import app.sync.MessageManager;

import com.selbero.azimov.model.LikeCache;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.ThemeResources;

import io.reactivex.disposables.Disposable;

import app.bus.EventBus;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * View for a "like" button on a message.
 */
public class LikeView extends AppCompatImageView {

    /**
     * Indicator if the message has been liked
     */
    private final AtomicBoolean liked = new AtomicBoolean(false);
    /**
     * The click listener
     */
    private View.OnClickListener clickListener;
    /**
     * The task for sending pending likes on timeout
     */
    private Disposable resetTask;
    /**
     * The text view
     */
    private TextView countView;
    /**
     * The message object
     */
    private Message2 message;

    /////////////////////////////
    //
    // Constructors
    //
    ////////////////////////////

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupClickListener();
    }

    //////////////////////////////
    //
    // Event Bus Setup
    //
    ///////////////////////////////

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();


        // register for events
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // unregister event
        EventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    /////////////////////////////
    //
    // Lifecycle
    //
    ///////////////////////////////

    private void setupClickListener() {
        // The click handler is installed through super. The overridden setOnClickListener only
        // stores a secondary listener, which runs after the toggle and only when a message is set.
        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // check we have a message
                if (message != null) {
                    // toggle the like
                    toggleLike();

                    // invoke the click listener if any
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            }
        });
    }

    //////////////////////////////
    //
    // Internals
    //
    ///////////////////////////////

    /**
     * Flush pending likes
     */
    private static void flushPending() {
        MessageManager.getInstance().scheduleLikeSync();
    }

    /**
     * Toggle the like flag of the currently set message and schedule the like
     * to be sent asynchronously.
     */
    private void toggleLike() {
        // toggle the like
        liked.set(!liked.get());
        // The message, the icon and the cache are all updated at once. The count text is not
        // changed here, so it shows the message's own like count.
        message.setLiked(liked.get());
        refreshViews();

        // store the like in the cache
        LikeCache.getInstance().setLike(message.getUuid(), liked.get());

        // create a task that will flush the pending likes
        if (resetTask != null) {
            resetTask.dispose();
        }
        resetTask = BackgroundExecutor.getInstance().getScheduler().schedule(LikeView::flushPending, 1, TimeUnit.SECONDS);
    }

    /**
     * Update the icon for the view
     */
    private void updateIcon() {
        setImageDrawable(ThemeResources.DrawableBuilder.forResource(
                liked.get() ? ResIdsSecond.likeSelected : ResIdsSecond.likeUnselected
        ).build());
    }

    /**
     * Update the text view for the like count
     */
    private void updateCount() {
        if (countView == null) {
            return;
        }

        // A count of 0 or less hides the text but keeps its space. updateCount needs a message to
        // be set first.
        if (message.getLikeCount() > 0) {
            countView.setText(String.valueOf(message.getLikeCount()));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.INVISIBLE);
        }
    }

    /////////////////////////////
    //
    // Public Methods
    //
    ///////////////////////////////

    /**
     * Refresh all views
     */
    public void refreshViews() {
        updateIcon();
        updateCount();
    }

    /**
     * Set the current message which this view is handling
     *
     * @param message the message object
     */
    public void setMessage(Message2 message) {
        this.message = message;
        // A record in the like cache always forces liked to true, even when the message says it is
        // not liked. This keeps a pending local like on rebind.
        this.liked.set(!message.isNotLiked());
        if (LikeCache.getInstance().hasLikeRecord(message.getUuid())) {
            this.liked.set(true);
        }

        refreshViews();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * The attached text view that shows the like counts
     *
     * @param view the text view
     */
    public void setTextView(TextView view) {
        countView = view;
    }
}
