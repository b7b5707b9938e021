/*
 * A pull-to-refresh container that wraps an inflated list, an empty-state container and a progress
 * bar, and passes common list calls on to the inner ListView. The layout is inflated in the
 * constructor, so every accessor relies on those three views having been found. The progress bar
 * stays visible until setAdapter is called. The refresh gesture is offered only when the list is
 * scrolled to its very top and the view is not disabled.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

public class SwipeRefreshListView extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    private ProgressBar progressBar;
    private FrameLayout emptyContainer;
    private ListView listView;
    /**
     * When true, canChildScrollUp always reports true, which keeps the pull-to-refresh gesture
     * from starting.
     */
    private boolean disabled = false;

    public SwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void inflateLayout() {
        RelativeLayout content = (RelativeLayout) View.inflate(getContext(), LayoutRes.swipeRefreshListView, null);
        listView = content.findViewById(ResourceIds.listView);
        emptyContainer = content.findViewById(ResourceIds.emptyContainer);
        progressBar = content.findViewById(ResourceIds.progressBar);
        // Show the empty container while the list has no items.
        getListView().setEmptyView(emptyContainer);
        addView(content);
    }

    private void initView() {
        inflateLayout();
        setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public boolean canChildScrollUp() {
        if (disabled == true) {
            return true;
        }
        // The list counts as at its top only if its first item is showing and that item's top edge
        // is not above the top padding; a list with no child views also counts as at the top.
        return listView.getChildCount() > 0 && (listView.getFirstVisiblePosition() > 0 ||
                listView.getChildAt(0).getTop() < listView.getPaddingTop());
    }

    public Adapter getAdapter() {
        return listView.getAdapter();
    }

    public int getCount() {
        return listView.getCount();
    }

    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    public ListView getListView() {
        return listView;
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void setAdapter(ListAdapter adapter) {
        try {
            // The progress bar is hidden before the adapter is set, so it disappears even if
            // setting the adapter throws.
            hideProgress();
            listView.setAdapter(adapter);
        } catch (IllegalStateException err) {
            // ignored: the adapter is left unset
        }
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setEmptyView(View emptyView) {
        // This adds to the container rather than replacing its content, so repeated calls stack
        // several empty views.
        emptyContainer.addView(emptyView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }

}
