/*
 * A non-clickable section header. The title and subtitle layout is inflated into a vertical
 * LinearLayout, padded, given a section background, and its title is tinted with a theme color.
 * The subtitle stays hidden until it is given non-empty text. setEnabled passes the state to both
 * text views.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ThemeResources;

import res.ColorRes;
import app.res2.DrawableRes;
import app.res2.LayoutRes;
import app.res2.ResourceIds;

import app.util.AppUtil;

public class TitleSubtitleView extends LinearLayout {

    private TextView titleView;
    private TextView subtitleView;

    public TitleSubtitleView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);

        // With attachToRoot true, inflate returns this layout itself, so the padding and
        // background apply to the whole header.
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.titleSubtitleItem, this, true);
        int pad = AppUtil.dpToPx(8);
        view.setPadding(pad, pad, pad, pad);
        view.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.sectionBackground));

        titleView = view.findViewById(ResourceIds.title);
        titleView.setTextColor(ThemeResources.getColorRes(Controller.getAppContext(), ColorRes.sectionTitleText));
        subtitleView = view.findViewById(ResourceIds.subtitle);
        // Hidden from the start, so a header given only a title shows a single line until
        // setSubtitle receives non-empty text.
        subtitleView.setVisibility(View.GONE);

        setClickable(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        // Both null and "" hide the subtitle again.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
