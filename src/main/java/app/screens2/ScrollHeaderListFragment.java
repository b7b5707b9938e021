/*
 * Base class for lists with an ad-banner carousel above them and an EmptyView in place of the
 * list. setupListView creates the ConcatAdapter, builds the header only when banners exist for the
 * page, and then attaches the adapter. headerContainer must already be set by then. A spacer
 * header row reserves the carousel's height in the list. A scroll listener slides the header out
 * as the list scrolls forward and back in as it scrolls back, pausing the carousel while it is
 * hidden.
 */
package app.screens2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.loader.content.Loader;

import com.selbero.azimov.model.AdBanner;
import com.selbero.azimov.model.Syncable;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.AdBannerView;
import com.selbero.azimov.view.emptyview.EmptyView;

import android.database.Cursor;

import app.config.AppConfig;
import app.res2.AnimRes;
import app.res2.LayoutRes;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.sync.AttendeeApi;

import java.util.ArrayList;

import concat.ConcatAdapter;

/**
 * A list fragment that has a header with a carousel
 */
public abstract class ScrollHeaderListFragment extends BaseNavFragment {

    /**
     * The header container
     */
    private FrameLayout headerContainer;

    /**
     * The empty view
     */
    private EmptyView emptyView;

    /**
     * The list view
     */
    private View listView;

    /**
     * The list adapter
     */
    protected ConcatAdapter adapter;

    /**
     * The header spacer view
     */
    private View headerSpacer;

    /**
     * The carousel view
     */
    private AdBannerView headerCarousel;

    /**
     * The last first visible item
     */
    private double lastScrollY;

    /**
     * Setup the header
     */
    private void setupHeader() {
        ArrayList<Syncable> banners = AdBanner.getBannersForPage(getAppContext(), this);
        if (banners.size() > 0) {

            //Create the carousel view
            headerCarousel = new AdBannerView(this, banners, (int) (AppConfig.getWhatsOnBannerDurationSec() * 1000.0), new AdBannerView.Listener() {
                @Override
                public void onBannerClick(View view) {
                    updateHeaderSpacer();
                }
            });

            // Create the header spacer if we need it
            if (headerSpacer == null) {
                headerSpacer = new View(getActivity());
                getListView().addHeaderView(headerSpacer);
            }

            headerCarousel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only size changes count: a height going from 0 to 180 at the same width
                    // updates the spacer, while a pure move does not.
                    if (((right - left) != (oldRight - oldLeft)) || ((bottom - top) != (oldBottom - oldTop))) {
                        updateHeaderSpacer();
                    }
                }
            });

            // Show the header and add it
            headerCarousel.setVisibility(View.VISIBLE);
            headerContainer.addView(headerCarousel);
            headerContainer.setVisibility(View.VISIBLE);
            final Animation hideAnimation = AnimationUtils.loadAnimation(getAppContext(), AnimRes.SLIDE_OUT);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE keeps the container's space in the layout once
                    // the slide-out ends.
                    headerContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            //Set the scroll listener to show/hide the header container
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

                //Flag to track whether the header is currently shown
                boolean headerShown = true;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Example: going from first visible row 5 to 3 gives -2 and shows the header;
                    // going from 3 to 5 hides it; an unchanged row does nothing.
                    if (firstVisibleItem - lastScrollY < 0) {
                        if (!headerShown) {
                            headerContainer.startAnimation(AnimationUtils.loadAnimation(getAppContext(), AnimRes.SLIDE_IN));
                            headerContainer.setVisibility(View.VISIBLE);
                            headerCarousel.startRotation();
                            headerCarousel.resumeRotation();
                            headerShown = true;
                        }
                    } else if (firstVisibleItem - lastScrollY > 0) {
                        if (headerShown) {
                            headerShown = false;
                            headerContainer.startAnimation(hideAnimation);
                            headerCarousel.stopRotation();
                        }
                    }
                    lastScrollY = firstVisibleItem;
                }
            });
        }
    }

    @Override
    public void setListShown(boolean visible) {
        // Both views are found in onViewCreated; before that the call does nothing.
        if (emptyView != null && listView != null) {
            if (!visible) {
                listView.setVisibility(View.GONE);
                // Hiding the list puts the empty view in state 1, the state EmptyStateFragment
                // uses after a successful login.
                emptyView.setState(1);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setListShownNoAnimation(boolean visible) {
        setListShown(visible);
    }

    @Override
    protected void setupListView() {
        adapter = new ConcatAdapter();
        setupHeader();
        getListView().setAdapter(adapter);
    }

    protected View.OnClickListener getEmptyActionListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ensureLogin gets a null callback, so this class does not react to the login
                // result.
                AttendeeApi.getInstance().ensureLogin(getActivity(), null);
            }
        };
    }

    protected String getEmptyActionLabel() {
        return getString(StringRes.EMPTY_ACTION_LABEL);
    }

    public Drawable getEmptyIcon() {
        //Default icon for the empty list
        return ThemeResources.DrawableBuilder.create(getAppContext())
                .withResource(ResIdsSecond.EMPTY_LIST_ICON)
                .build();
    }

    public String getEmptyTitle() {
        return getString(StringRes.EMPTY_TITLE);
    }

    public String getEmptyMessage() {
        return getString(StringRes.EMPTY_MESSAGE);
    }


    public EmptyView getEmptyView() {
        return emptyView;
    }

    protected void setupEmptyView(final View rootView) {
        // The empty view starts hidden until a load reports no data. The action button is added
        // only when shouldShowEmptyAction is true, and this class returns false.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            EmptyView.Builder builder = EmptyView.Builder.of(emptyView)
                    .message(getEmptyMessage())
                    .title(getEmptyTitle()).icon(getEmptyIcon());

            if (shouldShowEmptyAction()) {
                builder.button(getEmptyActionListener(), getEmptyActionLabel());
            }

            builder.build();
        }

    }

    protected boolean shouldShowEmptyAction() {
        return false;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // A null cursor counts as no data, the same as zero rows.
        boolean hasData = (c != null) && c.getCount() > 0;
        updateEmptyState(hasData);
    }

    public void toggleListVisible(boolean visible) {
        setListShown(visible);
    }

    /**
     * Show the empty container
     */
    protected void showEmptyState() {
        updateEmptyState(false);
    }

    /**
     * Update the state of the empty view
     *
     * @param hasData whether the list has data
     */
    protected void updateEmptyState(boolean hasData) {
        if (emptyView != null) {
            // Having data only hides the empty view and leaves the list's own visibility
            // unchanged; no data shows it in state 0.
            if (hasData) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setState(0);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void updateHeaderSpacer() {
        if (headerCarousel == null) {
            return;
        }
        //Get the height using the post callback to halt any measuring/view layout operations
        headerCarousel.post(new Runnable() {
            @Override
            public void run() {
                // The spacer may be gone if the view was destroyed before the posted runnable ran.
                if (headerSpacer == null) {
                    return;
                }
                int height = headerCarousel.getHeight();
                // A zero height means the carousel is not laid out yet, so the spacer keeps its
                // current size.
                if (height > 0) {
                    headerSpacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.SCROLL_HEADER_LIST, container, false);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the view is torn down, and headerSpacer is cleared so the
        // next setupHeader adds a new spacer to the new list.
        getListView().setAdapter(null);
        super.onDestroyView();
        headerSpacer = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The carousel exists only when banners were found for the page.
        if (headerCarousel != null) {
            headerCarousel.startRotation();
            headerCarousel.resumeRotation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (headerCarousel != null) {
            headerCarousel.stopRotation();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerContainer = (FrameLayout) view.findViewById(ResourceIds.HEADER_CONTAINER);
        emptyView = (EmptyView) view.findViewById(ResourceIds.EMPTY_VIEW);
        listView = view.findViewById(android.R.id.list);
        // setupEmptyView needs emptyView from the lookup above; the root view passed in is not
        // used by it.
        setupEmptyView(view);
    }
}
