/*
 * Abstract base for recommendation tiles. The constructor runs the subclass initViews hook and
 * then registers the tile as its own click listener. bind stores the screen and item, tags the
 * view with the item id and hands off to bindData. A click passes the item's data object to
 * ReplaceInfoUtil.refreshModel.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import match.viewmodel.CellItem;

import app.events.Nav;

import app.util.ReplaceInfoUtil;

public abstract class BaseMatchTile extends RelativeLayout implements View.OnClickListener {
    protected Nav screen;
    protected CellItem match;

    public BaseMatchTile(Context context) {
        super(context);
        setup();
    }

    /**
     * Runs from the constructor, so a subclass initViews executes before that subclass's field
     * initializers. Subclass view fields assigned there must have no initializer at their
     * declaration.
     */
    private void setup() {
        initViews();
        setOnClickListener(this);
    }

    public void bind(Activity activity, Nav screen, CellItem match) {
        this.screen = screen;
        this.match = match;
        setTag(match.getId());
        bindData(activity);
    }

    public CellItem getMatch() {
        return match;
    }

    @Override
    public void onClick(View v) {
        ReplaceInfoUtil.refreshModel(match.getDataObject());
    }

    protected abstract void initViews();

    protected abstract void bindData(Activity activity);

    public void setOnRatingClickListener(OnRatingClickListener listener) {
    }

    public interface OnRatingClickListener {
        public void onRatingClick(BaseMatchTile view);
    }
}
