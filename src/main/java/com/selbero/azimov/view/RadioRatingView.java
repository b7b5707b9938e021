/*
 * A horizontal radio group of rating buttons numbered 1 to max, with weighted separators between
 * them and three gray labels for low, medium and high placed below. Each button's id equals its
 * rating, so setRating checks a button by value, getRating returns the checked id, and the change
 * listener receives that id directly.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.SemanticStrings;
import app.res2.DrawableRes;
import app.res2.ResourceIds;
import app.util.AppUtil;

import com.selbero.azimov.model.ResourceHelper;

/**
 * Rating View consisting of
 * Radio buttons and alignment labels
 */
public class RadioRatingView extends RelativeLayout {

    /**
     * Holds only the buttons and separators; the labels are siblings of it in this RelativeLayout.
     */
    private final RadioGroup radioGroup;

    /**
     * Constructor
     *
     * @param context the context
     * @param max     the max value
     */
    public RadioRatingView(Context context, int max) {
        super(context, null);

        radioGroup = new RadioGroup(context);
        // The id lets the labels below use RelativeLayout.BELOW against this group.
        radioGroup.setId(ResourceIds.rating_group);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        radioGroup.setGravity(Gravity.CENTER_VERTICAL);

        int radioPadding = AppUtil.dpToPx(12);
        radioGroup.setPadding(radioPadding, 0, radioPadding, 0);

        // With max 5 this adds buttons 1 to 5 and four separators, nine children in all.
        for (int i = 1; i <= max; i++) {

            // Radio button
            RadioButton radioButton = new RadioButton(context);
            // Each button's background is looked up by a name built from its rating, e.g.
            // rating_scale_3 for the third button.
            Drawable drawable = ResourceHelper.getDrawableByName(context, "rating_scale_" + i);
            ResourceHelper.setBackground(radioButton, drawable);
            radioButton.setButtonDrawable(DrawableRes.rating_radio_button);
            // The id doubles as the rating value; ids start at 1, so none equals -1, which
            // RadioGroup uses for no selection.
            radioButton.setId(i);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            radioGroup.addView(radioButton, layoutParams);

            // Radio separator
            if (i != max) {
                ImageView separator = new ImageView(context);
                separator.setBackgroundResource(DrawableRes.rating_separator);
                // Zero width with weight 1 makes the separators share the leftover width equally,
                // which spreads the buttons across the row.
                RadioGroup.LayoutParams separatorParams = new RadioGroup.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                radioGroup.addView(separator, separatorParams);
            }
        }
        // add radio group
        LayoutParams radioGroupParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(radioGroup, radioGroupParams);

        // View text views
        TextView lowTextView = new AzimovTextView(context);
        lowTextView.setText(SemanticStrings.getFeedbackDegreeLabelLow());
        lowTextView.setTextColor(Color.GRAY);
        lowTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        final LayoutParams lowParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Low sits at the left edge, medium is centered and high sits at the right edge, all below
        // the group.
        lowParams.addRule(RelativeLayout.BELOW, ResourceIds.rating_group);
        lowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(lowTextView, lowParams);

        TextView mediumTextView = new AzimovTextView(context);
        mediumTextView.setText(SemanticStrings.getFeedbackDegreeLabelMedium());
        mediumTextView.setTextColor(Color.GRAY);
        mediumTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        final LayoutParams mediumParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mediumParams.addRule(RelativeLayout.BELOW, ResourceIds.rating_group);
        mediumParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(mediumTextView, mediumParams);

        TextView highTextView = new AzimovTextView(context);
        highTextView.setText(SemanticStrings.getFeedbackDegreeLabelHigh());
        highTextView.setTextColor(Color.GRAY);
        highTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        final LayoutParams highParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        highParams.addRule(RelativeLayout.BELOW, ResourceIds.rating_group);
        highParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(highTextView, highParams);
    }

    /**
     * Set rating
     *
     * @param rating the rating
     */
    public void setRating(int rating) {
        // Checks the button whose id equals rating; passing -1 clears the selection.
        radioGroup.check(rating);
    }

    /**
     * Gets the rating
     *
     * @return a value in range of the radio group ids
     */
    public int getRating() {
        // Returns -1 when nothing is checked, so callers test for a value above zero.
        return radioGroup.getCheckedRadioButtonId();
    }

    /**
     * Sets a change listener
     *
     * @param listener the listener
     */
    public void setOnRatingChangeListener(final OnRatingChangeListener listener) {
        // Replaces any earlier listener; it also fires for setRating calls made after it is set.
        radioGroup.setOnCheckedChangeListener(
                (RadioGroup group, int checkedId) -> dispatchRating(listener, group, checkedId));
    }


    private static void dispatchRating(OnRatingChangeListener listener,
                                       RadioGroup group, int checkedId) {
        // The group is not passed on; the listener gets only the checked id, which is -1 when the
        // selection is cleared.
        listener.onRatingChanged(checkedId);
    }


    /**
     * Listener for change of rating
     */
    public interface OnRatingChangeListener {

        /**
         * Called when a rating changes
         *
         * @param newRating the new rating
         */
        public void onRatingChanged(int newRating);
    }
}
