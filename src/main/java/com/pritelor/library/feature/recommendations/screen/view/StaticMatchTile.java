/*
 * Placeholder tile with no content: it inflates nothing, clears whatever click listener is set
 * when bound, and overrides onClick to do nothing.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class StaticMatchTile extends BaseMatchTile {
    public StaticMatchTile(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        setClickable(false);
        setFocusable(false);
    }

    @Override
    protected void bindData(Activity activity) {
        setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // no-op
    }
}
