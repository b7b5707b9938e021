/*
 * Bottom-anchored card showing a short message with close and action buttons that slide it off
 * screen and detach it. show builds the card and, given a container, adds it centered at the
 * bottom; slideIn then animates it up from below once it has a parent. Both slides share one
 * interpolator and a 250 ms duration, and the action button slides the card out before calling the
 * caller's listener.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import res.ColorRes;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.util.AppUtil;

import animation.SlideInterpolator;

/**
 * Floating Dismissable card as popup for informative and interactive content.
 * Designed to be short in content.
 */
public class DismissibleCard extends CardView {

    private TextView messageView;
    private TextView closeView;
    private TextView actionView;
    private View.OnClickListener actionListener;
    /**
     * Shared by slideIn and slideOutAndRemove so that entry and exit use the same easing;
     * durationMs is shared the same way.
     */
    private Interpolator interpolator = new SlideInterpolator();
    private long durationMs = 250;

    public DismissibleCard(Context context) {
        super(context);
        initViews();
    }

    private void slideOutAndRemove() {
        // Moves the card down by its own height, just past its resting bottom edge, and removes it
        // from its parent when the animation ends.
        ViewCompat
                .animate(DismissibleCard.this)
                .translationY(DismissibleCard.this.getHeight())
                .setInterpolator(interpolator)
                .setDuration(durationMs)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                        ViewGroup parent = (ViewGroup) view.getParent();
                        // Covers a card that was already detached while the animation ran.
                        if (parent != null) {
                            parent.removeView(view);
                        }
                    }
                }).start();
    }

    private void initViews() {

        // attachToRoot is true, so the layout's children become children of this card and the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(LayoutRes.dismissibleCard, this, true);

        messageView = (TextView) findViewById(ResourceIds.message);

        closeView = (TextView) findViewById(ResourceIds.close);
        actionView = (TextView) findViewById(ResourceIds.action);

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slideOutAndRemove();
            }
        });
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any action click dismisses the card; actionListener is optional and may be null.
                slideOutAndRemove();
                if (actionListener != null) {
                    actionListener.onClick(v);
                }
            }
        });

        // CardView elevation is given in pixels, not dp; a radius of 0 gives square corners.
        setCardElevation(4);
        setRadius(0);
        setCardBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.cardBackground));
    }

    /**
     * Show a card in the provided container.
     *
     * @param container a RelativeLayout element
     * @param message   the message to be displayed.
     * @return the card
     */
    public static DismissibleCard show(RelativeLayout container, String message, Context context) {
        DismissibleCard dismissibleCard = new DismissibleCard(context);
        dismissibleCard.setMessage(message);
        // With a null container the card is only built and returned, not attached, so slideIn on
        // it returns false.
        if (container != null) {

            // Full width on phones; on tablets a fixed 496 dp converted to pixels, centered by the
            // rule below.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (AppUtil.isTablet()) {
                width = AppUtil.dpToPx(496);
            }

            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);

            dismissibleCard.setLayoutParams(p);
            container.addView(dismissibleCard);
        }

        return dismissibleCard;
    }

    public DismissibleCard setActionListener(View.OnClickListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public DismissibleCard setMessage(String message) {
        this.messageView.setText(message);
        return this;
    }

    public boolean slideIn() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // Starts one card height below its resting place; if the card has not been laid out
            // yet, getHeight is 0 and it appears without a visible slide.
            this.setTranslationY(this.getHeight());
            ViewCompat.animate(this)
                    .translationY(0)
                    .setInterpolator(interpolator)
                    .setDuration(durationMs)
                    .start();
        }
        // True only when the animation was started, that is, when the card is attached.
        return parent != null;
    }
}
