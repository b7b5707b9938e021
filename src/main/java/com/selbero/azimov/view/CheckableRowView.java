package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import res.ColorRes;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.util.AppUtil;

/**
 * Implementation of a row view that adds a check box
 */
public class CheckableRowView extends CheckFeedbackView {

    /**
     * Second check box from the inflated row; the inherited one is hidden and this one holds the
     * state.
     */
    private CompoundButton checkBox2;
    private View.OnClickListener clickListener2;

    /**
     * Constructor
     *
     * @param context the context
     */
    public CheckableRowView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {

        // inflate view
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rowView = inflater.inflate(LayoutRes.checkable_row, this, true);

        // padding
        int padding = AppUtil.dpToPx(8);
        rowView.setPadding(padding, padding, padding, padding);

        // background
        rowView.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.checkable_row_background));

        // hide super check box
        checkBox.setVisibility(GONE);

        // get local
        checkBox2 = (CompoundButton) rowView.findViewById(ResourceIds.check_box);

        // focus
        checkBox2.setClickable(false);
        checkBox2.setFocusable(false);

        // targeting anything will call the click listener
        this.setClickable(true);

        // set a click listener to toggle the check box
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox2.setChecked(!checkBox2.isChecked());

                // additionally, run the click listener
                if (clickListener2 != null) {
                    // The caller's listener runs after the toggle, so it sees the new checked
                    // state.
                    clickListener2.onClick(v);
                }
            }
        });

    }

    @Override
    public boolean isChecked() {
        return checkBox2.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox2.setChecked(checked);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        checkBox2.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stored and called from the row's own listener so the toggle always happens too.
        clickListener2 = l;
    }
}
