/*
 * Binds one meeting to a schedule row. The constructor keeps the meeting, holds the activity
 * weakly and decides from two config flags whether the favorite view's separator is shown.
 * decorate() inflates the layout only when no view is recycled, then fills the favorite view, time
 * range, title and location and sets the click handler, right image and background, so those
 * fields of a reused view are rewritten from the current meeting. Clicking the row refreshes the
 * meeting model, and the row's date is the meeting's start time.
 */
package app.events;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.FavoriteView;

import java.lang.ref.WeakReference;
import java.util.Date;

import app.config.AppConfig;

import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;

import app.ui.details.RowDecorator;

import app.util.ReplaceInfoUtil;

public class EventListItem implements RowDecorator {
    private final com.selbero.azimov.model.Meeting event;
    private final WeakReference<FragmentActivity> activityRef;
    private boolean favoriteEnabled;

    public EventListItem(com.selbero.azimov.model.Meeting event, FragmentActivity fragmentActivity) {
        this.event = event;
        this.activityRef = new WeakReference<>(fragmentActivity);
        this.favoriteEnabled = AppConfig.isEventLeftImageInScheduleEnabled() || AppConfig.isCategoryColorInScheduleEnabled();
    }

    private String buildSubtitle() {
        return Event.formatDateRangeDefault(event.getStartTime(), event.getEndTime(), null);
    }

    private void onItemClicked(View view) {
        ReplaceInfoUtil.refreshModel(event);
    }

    @Override
    public View decorate(View convertView) {
        // If the activity has been collected, an empty view is returned, since inflating and
        // binding the favorite view both need it.
        final FragmentActivity activity = activityRef.get();
        if (activity == null) {
            return new View(Controller.getAppContext());
        }

        final String subtitle = buildSubtitle();

        if (convertView == null) {
            convertView = View.inflate(activity, getLayoutId(), null);
        }

        final FavoriteView favoriteView = FavoriteView.class.cast(convertView.findViewById(ResourceIds.favoriteView));
        favoriteView.bindToItem(event, "", activity);

        // The color string goes through Color.parseColor(), which throws IllegalArgumentException
        // for text it cannot parse; an empty color leaves the separator with whatever color the
        // view already had.
        if (!TextUtils.isEmpty(event.getColor())) {
            favoriteView.setSeparatorColor(Color.parseColor(event.getColor()));
        }
        favoriteView.setSeparatorVisible(favoriteEnabled);

        TextView timeDom = TextView.class.cast(convertView.findViewById(ResourceIds.timeText));
        timeDom.setText(subtitle);
        // Screen readers get the same range with its date separator replaced, while the visible
        // text keeps the original.
        timeDom.setContentDescription(Event.replaceDateSeparator(subtitle));
        ((TextView) convertView.findViewById(ResourceIds.titleText)).setText(event.name());

        ((TextView) convertView.findViewById(ResourceIds.locationText)).setText(event.getLocation());

        convertView.setOnClickListener(v -> onItemClicked(v));

        final View imageLayout = convertView.findViewById(ResourceIds.imageLayout);
        if (!AppConfig.isMeetingRowThumbnailShown()) {
            imageLayout.setVisibility(View.GONE);
        }

        final ImageView rightImage = ImageView.class.cast(convertView.findViewById(ResourceIds.rightImage));
        final String rightImageUrl = event.getTopRightImage();
        // The right image is set when a URL exists and cleared otherwise.
        if (rightImage != null && !TextUtils.isEmpty(rightImageUrl)) {
            final Drawable drawable = ThemeResources.getDrawable(rightImageUrl, true);
            rightImage.setImageDrawable(drawable);
        } else if (rightImage != null) {
            rightImage.setImageDrawable(null);
        }

        // The row background is rebuilt from the theme resource on every bind.
        ResourceHelper.setBackground(convertView.findViewById(ResourceIds.rowContainer),
                ThemeResources.DrawableBuilder.create(activity)
                        .withResource(ResIdsFirst.rowBackground)
                        .build());

        return convertView;
    }

    /**
     * Subclasses can override this to bind the same data into another layout.
     */
    protected int getLayoutId() {
        return LayoutRes.eventRow;
    }

    @Override
    public Date getDate() {
        return event.getStartTime();
    }
}
