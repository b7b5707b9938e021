package com.selbero.azimov.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ThemeResources;

import app.bus.EventBus;

import app.details.RendererFactory;

import app.events.FavoriteGroup;

import app.ui.details.FavoriteItem;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

import app.model.FavoriteStatus;

import io.Subscribe;

import app.util.AppUtil;
import app.util.ViewUtil;

/**
 * View that shows the favorite toggle for an item
 */
public class FavoriteView extends RelativeLayout implements FavoriteItem.ChangeListener {

    /**
     * The favorite item attached to this view
     */
    private FavoriteItem mFavoriteItem;

    /**
     * The image view for the favorite icon
     */
    private ImageView mIcon;

    /**
     * The separator view
     */
    private View mSeparator;

    /**
     * Placeholder view, shown when item is pending
     */
    private View mPlaceholder;

    /**
     * Indicates if the separator should be visible or not
     */
    private boolean mSeparatorVisible = true;

    /**
     * Constructor
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init views
        initViews();

        // and update the separator width, only run this code if we are not in
        // edit mode
        if (!isInEditMode()) {
            // update width
            updateSeparatorWidth();
        }
    }

    /**
     * Initialize the views
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.favoriteView, this, true);
        mIcon = (ImageView) view.findViewById(ResourceIds.favoriteIcon);
        mSeparator = view.findViewById(ResourceIds.separator);
        mPlaceholder = view.findViewById(ResourceIds.placeholder);
    }

    /**
     * Update the icon size on the view
     */
    private void updateIconSize() {
        if (mPlaceholder != null && mIcon != null) {
            Object wasUpdated = mIcon.getTag(ResourceIds.iconSizeTag);
            // The tag is absent before the first sizing and false after a sizing done with no
            // drawable, so sizing repeats until it has run once with an icon set. Width and height
            // are read on every pass and may still be 0 before layout.
            if (wasUpdated == null || !((Boolean) wasUpdated)) {
                int width = mIcon.getWidth();
                int height = mIcon.getHeight();
                // The placeholder is kept at least 30dp in each direction, so a zero size from an
                // unlaid-out icon still gives a visible placeholder.
                if (width < AppUtil.dpToPx(30)) {
                    width = AppUtil.dpToPx(30);
                }
                if (height < AppUtil.dpToPx(30)) {
                    height = AppUtil.dpToPx(30);
                }

                // Set the icon size for the placeholder.
                ViewGroup.LayoutParams params = mPlaceholder.getLayoutParams();
                params.width = width;
                params.height = height;
                mPlaceholder.setLayoutParams(params);
                // Stores whether this sizing ran with a drawable. Once it is true the tag stops
                // further resizing, so the placeholder keeps that size.
                mIcon.setTag(ResourceIds.iconSizeTag, mIcon.getDrawable() != null);
            }
        }
    }

    /**
     * Update the separator visibility.
     */
    private void updateSeparatorVisibility() {
        // also toggle the visibility of the separator
        if (mFavoriteItem != null) {
            // The separator is shown only for a favorited item, and only while the flag that
            // setSeparatorVisible sets is true; an unfavorited item leaves the flag as it is.
            mSeparator.setVisibility(ViewUtil.toVisibility(mFavoriteItem.isFavorite() && mSeparatorVisible));
        }
    }

    /**
     * Update the width of the separator based on the theme
     */
    private void updateSeparatorWidth() {
        // The theme width is applied only while the separator is visible. It uses default 1 when
        // the theme has no value, and nothing calls requestLayout here.
        if (mSeparatorVisible) {
            mSeparator.getLayoutParams().width =
                    AppUtil.dpToPx(ThemeResources.getIntValue("schedule_separator_width_dp", 1));
        }
    }

    @Override
    public void onChanged() {
        refresh();
    }

    /**
     * Bind the data object and activity
     *
     * @param view     the data object
     * @param idString the id string
     * @param activity the activity
     */
    public void bindToItem(DataObject view, String idString,
                           Activity activity) {
        // The activity must be a FragmentActivity or the cast throws ClassCastException. The
        // separator is always updated on this path.
        bindFavorite(view, idString, (FragmentActivity) activity,
                ProductCore.getInstance().createPreferenceHelper(), true
        );
    }

    /**
     * Bind the data object and activity, with an option flag to hide separator.
     *
     * @param view                     the data object
     * @param idString                 the id string
     * @param activity                 the activity
     * @param shouldShowSeparatorLines if true, the separator visibility is updated.
     */
    public void bindToItemWithSeparator(DataObject view, String idString,
                                        Activity activity,
                                        boolean shouldShowSeparatorLines) {
        bindFavorite(view, idString, (FragmentActivity) activity,
                ProductCore.getInstance().createPreferenceHelper(),
                shouldShowSeparatorLines);
    }

    /**
     * Load the data object to show the favorite for
     *
     * @param viewAsSuper              the data object
     * @param idString                 the id string
     * @param activity                 the activity
     * @param viewType                 the factory that creates the favorite item
     * @param shouldShowSeparatorLines if true, the separator visibility is updated
     */
    public final void bindFavorite(final DataObject viewAsSuper, final String idString,
                                   final FragmentActivity activity,
                                   final RendererFactory viewType,
                                   final boolean shouldShowSeparatorLines) {
        // tag this view with the serial of the object
        setTag(viewAsSuper.getSerial());

        // and create the holder for the data object
        final FavoriteItem object = viewType.create(viewAsSuper);
        // create may take a while, and a recycled view can be rebound in the meantime. If the tag
        // no longer matches this serial, a newer bind owns the view and this result is dropped.
        if (!getTag().equals(viewAsSuper.getSerial())) {
            return;
        }

        this.mFavoriteItem = object;
        this.mFavoriteItem.setKey(idString);
        this.mFavoriteItem.setChangeListener(this);

        // Refresh runs before the click listener is chosen, so a pending item's icon stays
        // unclickable. setClickable(false) below can also undo the clickable state refresh set.
        refresh();

        // get the listener view if any
        OnClickListener onClickListener =
                this.mFavoriteItem.getClickListener(activity, this);

        // check if we got a listener
        if (onClickListener != null) {
            // set the listener
            mIcon.setOnClickListener(onClickListener);
        } else {
            mIcon.setClickable(false);
        }

        // make sure we are visible
        setVisibility(VISIBLE);

        if (shouldShowSeparatorLines) {
            updateSeparatorVisibility();
        }
        updateIconSize();
    }

    /**
     * Calculate the status of the view
     *
     * @return the calculated status
     */
    public FavoriteStatus getStatus() {
        return mFavoriteItem != null ? mFavoriteItem.getStatus() : FavoriteStatus.UNSET;
    }

    /**
     * Set the separator visibility
     *
     * @param visible indicates if the separator should be visible
     */
    public void setSeparatorVisible(boolean visible) {
        // set
        mSeparatorVisible = visible;

        // update
        updateSeparatorWidth();

        // set the visibility
        mSeparator.setVisibility(ViewUtil.toVisibility(visible));
    }

    /**
     * Refresh all members of the view
     */
    protected void refresh() {
        if (this.mFavoriteItem != null) {
            // get the current string
            String currentString = this.getContentDescription() != null ? getContentDescription().toString() : "";

            // set the description and announce it
            String newString = this.mFavoriteItem.getSubtitle();
            // The description is announced only when it changes, so repeated refreshes do not
            // repeat the announcement. A null subtitle never equals the current string, so it is
            // set and announced every time.
            if (!currentString.equals(newString)) {
                this.setContentDescription(newString);
                this.announceForAccessibility(newString);
            }

            // While pending, the icon stays INVISIBLE rather than GONE, so the layout keeps its
            // space. The placeholder is shown in its place.
            if (mFavoriteItem.isPending()) {
                mIcon.setClickable(false);
                mIcon.setVisibility(INVISIBLE);
                mPlaceholder.setVisibility(VISIBLE);
            } else {
                mIcon.setClickable(true);
                mIcon.setVisibility(VISIBLE);
                mPlaceholder.setVisibility(GONE);
                Drawable newIcon = this.mFavoriteItem.getIcon();
                mIcon.setImageDrawable(newIcon);
                updateIconSize();

                mIcon.setContentDescription(this.mFavoriteItem.getId());
            }
        }
    }

    /**
     * This is when the view is attached to a hierarchy which has a window
     */
    @Override
    protected void onAttachedToWindow() {
        // invoke the base functionality
        super.onAttachedToWindow();

        // and make sure we have the favorite events
        EventBus.register(this);
    }

    /**
     * This is when the view is detached from the hierarchy which has the window
     */
    @Override
    protected void onDetachedFromWindow() {
        // unregister event
        EventBus.unregister(this);

        super.onDetachedFromWindow();
    }

    /**
     * Each bus event is passed to the current item with this view. The item decides whether the
     * event concerns it and calls back through onChanged.
     */
    @Subscribe
    public void onFavoriteChange(FavoriteGroup favoriteGroup) {
        if (this.mFavoriteItem != null) {
            this.mFavoriteItem.bindView(favoriteGroup, this);
        }
    }

    /**
     * Set the color of the separator for this view
     *
     * @param color the color
     */
    public void setSeparatorColor(int color) {
        mSeparator.setBackgroundColor(color);
    }
}
