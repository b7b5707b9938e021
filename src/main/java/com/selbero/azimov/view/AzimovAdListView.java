/*
 * Compound view that combines an ad ImageSwitcher, a ListView and an EmptyView inflated from one
 * layout. Construction inflates the layout, finds the children, gives the list its empty view and
 * a blank spacer header, then creates an AdController over the switcher with this view as its
 * IntCallback. A height arriving through onResult is applied later on the UI thread: the spacer
 * and the empty view's top padding take that height, and a header-pin scroll listener on the
 * switcher pauses or resumes ad rotation as the pin shows or hides. start, stop and detaching
 * drive the rotation.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageSwitcher;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selbero.azimov.view.emptyview.EmptyView;

import java.lang.ref.WeakReference;

import app.controller.AdController;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.ui.details.IntCallback;
import app.util.AppLog;
import app.util.ViewUtil;

public class AzimovAdListView<T extends BaseAdapter> extends RelativeLayout implements IntCallback {
    private ListView listView;
    private ImageSwitcher imageSwitcher;
    /**
     * Empty first list header whose height, once known, reserves room at the top of the list; it
     * is created in code, not found in the layout.
     */
    private View headerSpacer;
    private EmptyView emptyView;
    protected T adapter;
    protected AdController emptyState;
    private String adUnit;

    public AzimovAdListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initViews(Context context) {
        imageSwitcher = findViewById(ResourceIds.ad_switcher);
        headerSpacer = new View(context);
        listView = findViewById(ResourceIds.list);
        emptyView = findViewById(ResourceIds.empty_view);
    }

    private void attachToListView() {
        listView.setEmptyView(emptyView);
        listView.addHeaderView(headerSpacer);
    }

    /**
     * Example: height 120 makes a full-width 120px spacer, top padding 120 on the empty view, and
     * a listener built with offset -120. Each call replaces the previous scroll listener, since a
     * ListView keeps only one.
     */
    private void applyHeaderHeight(int height) {
        headerSpacer.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
        ));

        // We should apply also padding to EmptyView
        emptyView.setPadding(0, height, 0, 0);

        // Switch to pin header
        listView.setOnScrollListener(new HeaderScrollListener(
                emptyState,
                imageSwitcher,
                -height
        ));
    }

    /**
     * Called with a height in pixels; the work is posted to the spacer's queue so the layout
     * params and listener change on the UI thread rather than inside the caller's stack.
     */
    @Override
    public void onResult(int from) {
        final int height = from;

        // Posting to the view's message queue
        headerSpacer.post(() -> applyHeaderHeight(height));
    }


    public void addHeaderView(View child) {
        listView.addHeaderView(child);
    }

    public void addNonSelectableHeaderView(View child) {
        listView.addHeaderView(child, null, false);
    }

    /**
     * Order matters: inflation before initViews, attachToListView after the lookups, and the
     * AdController last because it needs imageSwitcher. This runs from the constructor, so an
     * override executes before any subclass fields are initialized.
     */
    protected void initialize(Context context){
        // Inflating layout
        LayoutInflater.from(context).inflate(
                LayoutRes.ad_list_view, this, true
        );

        // Init views
        initViews(context);

        // Attach it to ListView
        attachToListView();

        // Init emptySate
        emptyState = new AdController(
                "empty",
                imageSwitcher,
                this
        );
    }

    public T getAdapter(){
        return adapter;
    }

    public int getFirstVisiblePosition(){
        if(null!=listView){
            return listView.getFirstVisiblePosition();
        }else{
            return 0;
        }

    }

    public void removeHeaderView(View child){
        listView.removeHeaderView(child);
    }

    public void setEmptyMessage(String message) {
        AppLog.verbose("AzimovAdListView", "Tag: " + getTag());
        emptyState.subscribeAds(message);
    }

    /** The page whose ads loadAds shows. */
    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    /**
     * Uses adUnit as it is at call time, so setAdUnit must come first.
     */
    public void loadAds() {
        emptyState.subscribeAds(adUnit);
    }

    /** Adds a container that floats over the list (a screen's floating views and its ads). */
    public void addAdContainer(View container) {
        addView(container);
    }

    public void setEmptyViewVisible(boolean visible) {
        int visibility = ViewUtil.toVisibility(visible);
        emptyView.setVisibility(visibility);
    }

    public void start() {
        emptyState.startRotation();
    }

    public void stop() {
        emptyState.stopRotation();
    }


    @Override
    protected void onDetachedFromWindow() {
        emptyState.stopRotation();
        super.onDetachedFromWindow();
    }

    public void setAdapter(T adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public void setEmptyState(int state) {
        emptyView.setState(state);
    }

    /**
     * Adds view inside the current EmptyView instead of replacing it; the EmptyView overload below
     * swaps the list's empty view.
     */
    public void setEmptyView(View view) {
        emptyView.addView(view);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setEmptyView(EmptyView emptyView) {
        this.emptyView = emptyView;
        listView.setEmptyView(emptyView);
    }


    /**
     * Ties ad rotation to the HEADER pin: rotation pauses while the pin is visible and resumes
     * when it hides. The controller is held weakly, so this listener alone does not keep it
     * reachable.
     */
    private static class HeaderScrollListener extends ScrollPinListener {
        private final WeakReference<AdController> controllerRef;

        public HeaderScrollListener(AdController controller, View header, int paddingTop) {
            super(PinMode.HEADER, header, paddingTop, null, 0);
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onPinStateChanged(PinMode mode, boolean visible) {
            super.onPinStateChanged(mode, visible);

            // Getting controller
            AdController controller = controllerRef.get();

            if (mode == PinMode.HEADER && null != controller) {
                if (visible) {
                    controller.pauseRotation();
                } else {
                    controller.resumeRotation();
                }
            }
        }
    }
}
