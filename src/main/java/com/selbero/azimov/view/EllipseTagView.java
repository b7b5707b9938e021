/*
 * A deprecated tag view that shows a "more" count for an ellipsed data object. The label is a
 * formatted string built from ellipseSize, and setEllipseSize changes the count and refreshes the
 * text. Opening the tag asks the data object to load again instead of opening a list, and the view
 * returns itself as its EllipseView.
 */
package com.selbero.azimov.view;

import android.view.Gravity;
import android.view.View;

import app.events.EventTag;
import app.events.Nav;
import app.res2.DrawableRes;
import app.res2.StringRes;
import app.ui.details.EllipseView;
import app.util.AppUtil;

import com.selbero.azimov.model.DataObject;

/**
 * Link to a view model to expand the current ellipsed view
 */
@Deprecated
public class EllipseTagView extends TagView implements EllipseView {

    private int ellipseSize;
    private DataObject dataObject;

    /**
     * Constructor
     *
     * @param dataObject   the data object to ellipse
     * @param ellipseSize  the ellipse size
     * @param eventHandler the event handler
     */
    public EllipseTagView(
            DataObject dataObject,
            int ellipseSize,
            Nav eventHandler) {
        // The tag is keyed by the object's serial turned into a string; ellipseSize is set before
        // updateText runs, while dataObject is only assigned after it.
        super(new EventTag(dataObject.getSerial() + ""), eventHandler, null);
        this.ellipseSize = ellipseSize;
        updateText();
        this.dataObject = dataObject;
    }

    @Override
    protected void openTagsList() {
        // reload
        dataObject.submitLoad();
    }

    @Override
    protected void applyStyle() {
        setBackgroundResource(DrawableRes.ellipse_tag_background);
        int padding = AppUtil.dpToPx(4);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected String getTagText() {
        return getContext().getString(StringRes.ellipse_more_count, ellipseSize);
    }

    public void setDataObject(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    @Override
    public void setEllipseSize(int size) {
        this.ellipseSize = size;
        this.updateText();
    }

    @Override
    public View getView() {
        return this;
    }
}
