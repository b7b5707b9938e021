/*
 * A checkable row: the layout is inflated into this RelativeLayout, the title, subtitle and check
 * box are looked up, and a tap anywhere on the row flips the check box. The check box cannot be
 * clicked or focused itself, so the row's own listener is the only path that toggles it from
 * touch. A listener passed to setOnClickListener is stored and run after the flip instead of
 * replacing the toggle. setEnabled passes the state to all three children, and an empty subtitle
 * hides its view.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import res.ColorRes;
import app.res2.LayoutRes;
import app.res2.ResourceIds;

import app.util.AppUtil;

public class CheckFeedbackView extends RelativeLayout {

    public CompoundButton checkBox;
    private TextView titleView;
    private TextView subtitleView;

    private View.OnClickListener clickListener;

    public CheckFeedbackView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        // layout
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.checkFeedbackItem, this, true);
        // With attachToRoot true, inflate returns this row itself, so the 8 dp padding and the
        // background color are applied to the row as a whole.
        int pad = AppUtil.dpToPx(8);
        view.setPadding(pad, pad, pad, pad);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.feedbackItemBackground));

        // views
        titleView = view.findViewById(ResourceIds.title);
        subtitleView = view.findViewById(ResourceIds.subtitle);
        checkBox = view.findViewById(ResourceIds.checkbox);
        // If the check box could take clicks, a tap on it would toggle it directly and skip the
        // row listener; here the tap reaches the row, which flips it exactly once.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);

        // the whole row toggles the check box
        setClickable(true);
        // super is used because this class's setOnClickListener override only stores a listener;
        // going through super installs the toggle on the view itself.
        super.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flip comes before the stored listener runs, so that listener sees the new
                // state through isChecked.
                checkBox.setChecked(!checkBox.isChecked());
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Only the field is set, so the row's internal toggle listener stays installed; passing
        // null drops the extra callback, but taps still toggle.
        clickListener = listener;
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        // TextUtils.isEmpty is true for both null and "", so either value hides the subtitle, and
        // any non-empty text shows it again.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
