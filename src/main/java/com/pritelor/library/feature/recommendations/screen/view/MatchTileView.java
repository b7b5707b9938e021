/*
 * Recommendation tile that inflates a layout with a picture, title, subtitle, phrase, accent bar,
 * favorite control and time and venue lines. Theme flags decide which parts show. applyPreferences
 * reads them once in initViews, and bindData fills the views from the bound item. onMeasure sets
 * the height from the width and a theme-configured aspect ratio. The item must be bound before the
 * first measure, since onMeasure reads its span.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.view.FavoriteView;

import recommendations.RecommendationIds;
import recommendations.RecommendationLayouts;
import recommendations.RecommendationResources;

import app.util.AppUtil;
import app.util.ImageLoader;

import match.viewmodel.TileViewModel;

public class MatchTileView extends BaseMatchTile {
    private ImageView picture;
    private TextView title;
    private TextView subtitle;
    private View accentBar;
    private FavoriteView favorite;
    private TextView phrase;
    private TextView timeText;
    private TextView venueText;
    private double ratio;

    public MatchTileView(Context context) {
        super(context);
    }

    /**
     * Time is shown unless the "matches_tile_show_time" flag is off. Venue is shown only when
     * "matches_tile_show_venue" is on and a named venue exists.
     */
    private void bindTimeAndVenue(Event event) {
        if (ThemeResources.getBoolean("matches_tile_show_time", true)) {
            // show date info
            String time = Event.formatDateTimeWithZone(event.getStartDate(), event.getEndDate(), event.getTimeDisplay());
            timeText.setText(time);
            timeText.setVisibility(VISIBLE);
        } else {
            timeText.setVisibility(GONE);
        }
        if (ThemeResources.getBoolean("matches_tile_show_venue", false)) {
            // show venue info
            long venueId = event.getVenueId();
            // A venue id of -1 means there is no venue; an empty venue name also hides the
            // venue text.
            venueText.setVisibility(GONE);
            if (venueId != -1) {
                Venue venue = new Venue(venueId);
                String venueName = venue.name();
                if (AppUtil.hasText(venueName)) {
                    venueText.setText(venueName);
                    venueText.setVisibility(VISIBLE);
                }
            }
        } else {
            venueText.setVisibility(GONE);
        }
    }

    /**
     * When the picture flag is off, the placeholder colour is set as the background and no image
     * request is made. Otherwise it stays visible while the image URL loads.
     */
    private void loadPicture() {
        int colorId = ThemeResources.getColorRes(Controller.getAppContext(), RecommendationResources.placeholderColor);
        ColorDrawable placeholderDrawable = new ColorDrawable(colorId);
        if (ThemeResources.getBoolean("matches_tile_show_picture", true)) {
            ImageLoader.ImageRequest.of(picture, match.getImageUrl())
                .placeholder(placeholderDrawable)
                .start();
        } else {
            ResourceHelper.setBackground(picture, placeholderDrawable);
        }
    }

    /**
     * Runs once per view from initViews, so later theme changes don't affect existing tiles. A
     * disabled phrase is hidden here, and bindData then skips setting its text.
     */
    private void applyPreferences() {
        int padding = AppUtil.dpToPx(4);
        setPadding(padding, padding, padding, padding);

        if (ThemeResources.getBoolean("matches_tile_show_phrase", true)) {
            phrase.setBackgroundResource(RecommendationResources.phraseBackground);
            phrase.setTextColor(ContextCompat.getColor(getContext(), RecommendationResources.phraseTextColor));
        } else {
            phrase.setVisibility(View.GONE);
        }

        ratio = parseRatio(ThemeResources.getString2("matches_tile_fixed_ratio"));
    }

    /**
     * Called from the base constructor. The view fields and ratio have no declaration
     * initializers, so the values assigned here survive after the subclass constructor runs.
     */
    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(RecommendationLayouts.matchTileLayout, this, true);
        picture = findViewById(RecommendationIds.pictureId);
        timeText = findViewById(RecommendationIds.timeTextId);
        title = findViewById(RecommendationIds.titleId);
        subtitle = findViewById(RecommendationIds.subtitleId);
        venueText = findViewById(RecommendationIds.venueTextId);
        phrase = findViewById(RecommendationIds.phraseId);
        favorite = findViewById(RecommendationIds.favoriteId);
        accentBar = findViewById(RecommendationIds.accentBarId);
        applyPreferences();
    }

    @Override
    protected void bindData(Activity activity) {
        loadPicture();
        title.setText(match.getTitle());
        if (ThemeResources.getBoolean("matches_tile_show_phrase", true)) {
            phrase.setText(getMatch().tileText());
        }
        accentBar.setBackgroundColor(getMatch().getAccentColor());
        DataObject obj = match.getDataObject();
        subtitle.setText(obj.getSubtitle());
        if (ThemeResources.getBoolean("matches_tile_show_favorite", true)) {
            favorite.bindToItemWithSeparator(obj, "", activity, false);
        }

        // Only tiles with a span other than 1 whose data object is an Event show time and venue.
        // Every other tile hides both lines, so a reused view never keeps stale text.
        if (match.getSpan() != 1 && (obj instanceof Event)) {
            bindTimeAndVenue((Event) obj);
        } else {
            timeText.setVisibility(GONE);
            venueText.setVisibility(GONE);
        }
    }

    /**
     * Accepts only digits, a colon and digits. "16:9" gives about 1.78 and "3:2" gives 1.5. Null,
     * empty or any other format, such as "1.5", falls back to 1.
     */
    public double parseRatio(String ratio) {
        double ratioNum = 0;
        if (!TextUtils.isEmpty(ratio) && ratio.matches("\\d+:\\d+")) {
            String[] parts = ratio.split(":");
            ratioNum = Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]);
        } else {
            ratioNum = 1;
        }
        return ratioNum;
    }

    /**
     * For tiles whose span is not 1, height is the measured width divided by ratio. A width of 600
     * with a ratio of 1.5 gives a height of 400.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
            match.getSpan() == 1 ? MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY) :
                MeasureSpec.makeMeasureSpec((int) ((double) width / ratio), MeasureSpec.EXACTLY));
    }

    /**
     * The bound item must be a TileViewModel, or this cast throws. bindData relies on it for the
     * tile text and accent colour.
     */
    @Override
    public TileViewModel getMatch() {
        return (TileViewModel) match;
    }
}
