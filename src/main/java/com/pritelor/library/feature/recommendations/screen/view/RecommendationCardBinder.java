/*
 * Binds one recommendation item to a card view and keeps the looked-up child views in a CardHolder
 * stored as a view tag, so a recycled view skips the lookups. The constructor resets the holder's
 * per-item flags when the view last showed a different serial. bind() then fills tags, title and
 * subtitle, shows a cached blurred background or a placeholder color, and starts the favorite,
 * image and top-right image work. A successful image load leads to a blur job on the image
 * executor, whose drawable returns through the UI thread.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.events.EventTag;
import app.events.Nav;
import app.recommend.RecommendationsComponent;
import app.recommend.ScheduleRecommendConfig;
import app.res2.Colors;
import app.res2.Drawables;
import resources.Integers;
import app.recommendations.ViewIds;
import app.sync.BackgroundExecutor;
import app.util.AppUtil;
import app.util.FileCache;
import app.util.ImageLoader;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.EllipseTagView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.TagView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import match.viewmodel.CellItem;

public class RecommendationCardBinder {

    /**
     * Shared by every binder created for the same view, so its flags describe whichever item that
     * view shows now.
     */
    private CardHolder holder;

    /**
     * Parsed from the item id (a non-numeric id throws NumberFormatException) and compared with
     * the holder's current serial to detect a rebound view.
     */
    private final long itemId;

    private final Activity activity;
    private final boolean blurEnabled;

    private final CellItem item;
    private final Nav eventSource;
    /**
     * Its isCached() result decides whether the image is loaded at all, and so whether a blur can
     * ever be produced.
     */
    private ScheduleRecommendConfig recommendationsConfig;

    public RecommendationCardBinder(
            View view,
            CellItem item,
            Activity activity,
            Nav eventSource) {
        recommendationsConfig = ProductCore.getInstance()
                .getComponent(RecommendationsComponent.class)
                .createRecommendationsConfig();

        // Null for a view that has never been bound.
        holder = (CardHolder) view.getTag(ViewIds.card_holder);

        itemId = Long.parseLong(item.getId());
        this.activity = activity;
        this.item = item;
        this.eventSource = eventSource;

        DataObject dataObject = item.getDataObject();

        if (holder == null) {
            holder = new CardHolder();
            holder.title = view.findViewById(ViewIds.title);
            holder.favorite = view.findViewById(ViewIds.favorite);
            holder.image = view.findViewById(ViewIds.image);
            holder.background = view.findViewById(ViewIds.background);
            holder.subtitle = view.findViewById(ViewIds.subtitle);
            holder.tagLayout = view.findViewById(ViewIds.tags);

            // Caps the tag flow at two lines; the ellipse view is what the layout uses for tags
            // beyond that.
            holder.tagLayout.setMaxLines(2);
            holder.ellipseView = new EllipseTagView(dataObject, 0, eventSource);
            holder.tagLayout.setEllipseView(holder.ellipseView);
            holder.rootView = view;
            holder.dataObject = dataObject;

            holder.topRightImage = view.findViewById(ViewIds.top_right_image);

            // Stored under the same id it was read from, so the next binder for this view finds
            // it.
            view.setTag(ViewIds.card_holder, holder);
        }

        // A recycled view bound to another item starts over
        if (holder.dataObject.getSerial() != itemId) {
            // Clearing these flags makes addTags, favorite binding and blur loading run again for
            // the new item instead of keeping the previous item's state.
            holder.blurApplied = false;
            holder.imageReady = false;
            holder.tagsAdded = false;
            holder.favoriteBound = false;
            holder.dataObject = dataObject;
            holder.ellipseView.setDataObject(dataObject);
            holder.tagLayout.setVisibility(View.GONE);
        }

        // 1 is passed as the default, and any nonzero value turns blur loading on.
        blurEnabled = ThemeResources.getIntValue(
                "matches_enable_tag_blurred_background",
                1) != 0;
    }

    /**
     * Runs at most once per bound item. TagViews are built first and then added while the layout
     * is invisible, so it is shown only when filled; an empty tag collection leaves an empty,
     * visible layout.
     */
    private void addTags() {
        if (holder.tagsAdded) {
            return;
        }

        EllipseFlowLayout layout = holder.tagLayout;
        layout.setVisibility(View.INVISIBLE);
        layout.removeAllViews();
        Collection<String> tags = item.getTags();

        List<TagView> tagViews = new ArrayList<>();

        for (String label : tags) {
            EventTag tag = new EventTag(label);
            tagViews.add(new TagView(tag, eventSource, layout));
        }

        holder.tagsAdded = true;

        for (TagView tv : tagViews) {
            layout.addView(tv);
        }

        layout.setVisibility(View.VISIBLE);
    }


    /**
     * A null result counts as a failure; imageReady then stays false and maybeLoadBlur does
     * nothing.
     */
    private void onImageLoaded(Boolean loaded) {
        holder.imageReady = loaded != null && loaded;
        maybeLoadBlur();
    }

    /**
     * Runs on the UI thread after the blur job; a result for an item the view no longer shows, or
     * a missing drawable, is dropped and the current background stays.
     */
    private void onBlurredReady(Drawable drawable) {
        if (holder.dataObject.getSerial() != itemId) {
            return;
        }

        if (drawable == null) {
            return;
        }

        setBackground(drawable);
    }

    /**
     * Runs on the image executor, so the decode and the blur stay off the UI thread; if no bitmap
     * loads, nothing is posted and the placeholder remains.
     */
    private void loadBlurredImage(Uri url, ImageLoader.Size size) {
        Bitmap bmp = ImageLoader.loadBitmap(url, size);
        if (bmp == null) {
            return;
        }

        Drawable res = createBlurredDrawable(bmp, url.toString());
        AppUtil.runOnUiThread(() -> onBlurredReady(res));


    }

    private void applyTopRightImage(Attendee attendee, Drawable res) {
        // Skips the result if the view was rebound to an item other than this binder's.
        if (holder.dataObject.getSerial() != itemId) {
            return;
        }
        // The top-right image view is optional in the layout.
        if (holder.topRightImage != null) {
            holder.topRightImage.setImageDrawable(res);
        }
    }

    /**
     * Runs on the default background executor: the drawable is looked up by the name held in the
     * attendee's aux data, then applied on the UI thread.
     */
    private void loadTopRightImage(Attendee attendee) {
        String resName = attendee.getAuxDataValue("top_right_image_resource");
        Drawable res = ResourceHelper.getDrawableByName(Controller.getAppContext(), resName);

        AppUtil.runOnUiThread(() -> applyTopRightImage(attendee, res));
    }

    /**
     * Setting blurApplied stops maybeLoadBlur from scheduling another blur for this item; a null
     * drawable changes nothing.
     */
    private void showBackground(Drawable drawable) {
        if (drawable != null) {
            holder.blurApplied = true;
            holder.background.setImageDrawable(drawable);
        }
    }

    /**
     * The image drawable is cleared so the placeholder color set as the view background shows
     * through.
     */
    private void showPlaceholder() {
        int color = ThemeResources.getColorRes(Controller.getAppContext(), Colors.placeholder_background);
        ColorDrawable d = new ColorDrawable(color);
        holder.background.setImageDrawable(null);
        ResourceHelper.setBackground(holder.background, d);
    }

    private void scheduleTopRightImage(Attendee attendee) {
        BackgroundExecutor.getDefault().execute(() -> loadTopRightImage(attendee));
    }

    /**
     * The cache is keyed only by item (see blurCacheKey), not by url, so once an item has a stored
     * blur it is reused and the bitmap passed in is ignored. Otherwise the bitmap is blurred with
     * the theme's radius, given the configured alpha, saved, and returned.
     */
    public Drawable createBlurredDrawable(Bitmap loadedBmp, String url) {
        String bmpKey = blurCacheKey();
        Drawable cached = FileCache.loadDrawable(bmpKey);

        if (cached == null) {

            Integer radius = ThemeResources.DimenBuilder.create(activity).withDefaultRes(Integers.blur_radius).getInteger();
            Bitmap blurred = ImageLoader.blur(activity, loadedBmp, url, radius);
            int alpha = Controller.getAppContext().getResources().getInteger(Integers.blur_alpha);

            cached = new BitmapDrawable(activity.getResources(), blurred);
            cached.setAlpha(alpha);
            FileCache.saveDrawable(bmpKey, cached);
        }

        return cached;
    }

    /**
     * Call after construction. Tags come first, then text, then the background: a stored blur if
     * the cache has one, else the placeholder.
     */
    public void bind() {
        addTags();

        holder.title.setText(holder.dataObject.name());
        holder.subtitle.setText(holder.dataObject.getSubtitle());
        // Both flags restart on every bind, so a blur is requested only after this bind's image
        // load reports success.
        holder.imageReady = false;
        holder.blurApplied = false;

        Drawable cached = getCachedBlur();
        if (cached != null) {
            setBackground(cached);
        } else {
            showDefaultBackground();
        }

        updateFavoriteAndImage();
    }

    /**
     * For a table named "news" and itemId 42 this gives "news_42_blur".
     */
    protected String blurCacheKey() {
        return holder.dataObject.getExtensionTableName() + "_" + itemId + "_blur";
    }

    protected Drawable getCachedBlur() {
        return FileCache.loadDrawable(blurCacheKey());
    }

    /**
     * The favorite is bound once per item, tracked by favoriteBound. When the config is not cached
     * the image is hidden and onImageLoaded never runs, so only a stored blur can appear.
     */
    public void updateFavoriteAndImage() {
        if (!holder.favoriteBound) {
            holder.favorite.bindToItem(holder.dataObject, "", activity);
            holder.favoriteBound = true;
        }

        if (recommendationsConfig.isCached()) {

            ImageLoader.ImageRequest.load(holder.image, holder.dataObject.getPrimaryText())
                    .setResultListener(this::onImageLoaded)
                    .setPlaceholder(Drawables.image_placeholder)
                    .start();
            holder.image.setVisibility(View.VISIBLE);

        } else {
            holder.image.setVisibility(View.GONE);
        }

        // Only attendees have a top-right image; for any other item the view is cleared, so a
        // recycled card does not keep the previous attendee's image.
        if (holder.dataObject instanceof Attendee) {
            scheduleTopRightImage((Attendee) holder.dataObject);
        } else {
            if (holder.topRightImage != null) {
                holder.topRightImage.setImageDrawable(null);
            }
        }
    }

    /**
     * All four checks must hold: same item still bound, no blur shown yet, blur enabled by the
     * theme, and the image loaded.
     */
    protected void maybeLoadBlur() {
        if (holder.dataObject.getSerial() == itemId &&
                !holder.blurApplied &&
                blurEnabled &&
                holder.imageReady) {
            Uri uri = Uri.parse(holder.dataObject.getPrimaryText());
            // Uses the background view's current size, which is 0 by 0 if it has not been laid out
            // yet.
            ImageLoader.Size size =
                    new ImageLoader.Size(
                            holder.background.getWidth(),
                            holder.background.getHeight()
                    );

            BackgroundExecutor.getImageExecutor().execute(() -> loadBlurredImage(uri, size));
        }
    }

    /**
     * Always posts to the UI thread, so this works from bind and from the blur callback alike.
     */
    protected void setBackground(Drawable drawable) {
        AppUtil.runOnUiThread(() -> showBackground(drawable));
    }

    protected void showDefaultBackground() {
        AppUtil.runOnUiThread(this::showPlaceholder);
    }

    /**
     * Holds the card's child views plus flags for the item it currently shows; the binder reads
     * and resets these flags across rebinds.
     */
    public static class CardHolder {

        ImageView image;
        ImageView background;
        TextView title;
        TextView subtitle;
        FavoriteView favorite;
        DataObject dataObject;
        EllipseFlowLayout tagLayout;
        public boolean imageReady;
        public boolean blurApplied;
        public View rootView;
        public boolean tagsAdded;
        public EllipseTagView ellipseView;
        public boolean favoriteBound;
        public ImageView topRightImage;
    }
}
