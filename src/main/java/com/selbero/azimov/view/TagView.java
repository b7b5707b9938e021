/*
 * A small clickable chip that shows a tag's name. The constructor calls init, which sets the
 * orientation, style and click listener, then stores the tag, adds an inflated single-line label
 * and fills in its text. tag is still null while init runs, so only later calls read it. A tap
 * posts a navigation event for "/tags_list" that carries the tag's value. addIcon can be called
 * afterwards to append an icon after the label.
 */
package com.selbero.azimov.view;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;

import app.ui.details.NamedItem;

import res.ColorRes;
import app.res2.DrawableRes;
import app.res2.LayoutRes;

import app.util.AppUtil;
import app.util.ReplaceInfoUtil;

import app.events.Nav;

public class TagView extends LinearLayout {

    private TextView label;
    private NamedItem tag;

    public TagView(NamedItem tag, Nav nav, ViewGroup parent) {
        super(Controller.getAppContext());
        // init runs before tag is assigned, so an override of applyStyle or setupClickListener
        // that reads tag would see null.
        init();
        this.tag = tag;
        // parent is used only to build layout params during inflation; the label is attached to
        // this chip, not to parent.
        createLabel(parent);
        updateText();
    }

    public void init() {
        setOrientation(HORIZONTAL);
        applyStyle();
        setupClickListener();
    }

    protected void createLabel(ViewGroup parent) {
        label = (TextView) LayoutInflater.from(Controller.getAppContext()).inflate(LayoutRes.tagLabel, parent, false);
        // The label is at most 8 ems wide on one line, so longer names are cut with a trailing
        // ellipsis.
        label.setMaxEms(8);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextColor(ContextCompat.getColor(Controller.getAppContext(), ColorRes.tagText));
        addView(label);
    }

    public void addIcon() {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(DrawableRes.tagIcon);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 5 dp left margin separates the icon from the label, which already sits before it.
        params.setMargins(AppUtil.dpToPx(5), 0, 0, 0);
        addView(icon, params);
    }

    protected void openTagsList() {
        Nav event = new Nav("/tags_list");
        // The tag's value, not its display name, travels as the event's serial.
        event.setSerial(tag.getValue());
        ReplaceInfoUtil.post(event);
    }

    protected void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTagsList();
            }
        });
    }

    protected void updateText() {
        String text = getTagText();
        label.setText(text);
    }

    protected void applyStyle() {
        setBackgroundResource(DrawableRes.tagBackground);
        int padding = AppUtil.dpToPx(4);
        setPadding(padding, padding, padding, padding);
        // Centers the label and any icon inside the padded chip.
        setGravity(Gravity.CENTER);
    }

    protected String getTagText() {
        return tag.getName();
    }
}
