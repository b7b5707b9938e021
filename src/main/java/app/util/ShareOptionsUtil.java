/*
 * Builds one clickable share row for a details screen. The row is inflated from a layout and given
 * the background, side margins, an optional title block, a title and subtitle looked up by the
 * object's table name and display style with event-wide fallbacks, and an icon for LinkedIn, email
 * or SMS. A click shares the object the way the style names and then posts a matching tracking
 * event. Any other style gets no icon, and clicking it does nothing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.config.SemanticStrings;
import app.game.GameApi;
import app.game.TrackingEvent;
import app.consts.DrawableIds;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplayQuery;
import com.selbero.azimov.model.NotificationTemplate;
import com.selbero.azimov.model.ResourceHelper;

import java.lang.reflect.InvocationTargetException;

/**
 * Utility for sharing options.
 */
@Deprecated
public class ShareOptionsUtil {

    /** 
     * Create a row that supports sharing of details.
     * 
     * @return a new view with sharing options
     */
    public static View createShareView(
            final FragmentActivity context,
            final String title, 
            final DetailsDisplayQuery.DisplayStyle style, 
            final DataObject object,
            final int padding,
            final Drawable bg
            ) {

        final View row = View.inflate(context, LayoutRes.SHARE_ROW, null);

        // The margin casts below require the container and the content view to sit inside
        // LinearLayouts in the inflated layout.
        final View shareContainer = row.findViewById(ResourceIds.SHARE_CONTAINER);
        // A null background keeps whatever the layout defines.
        if (bg != null) {
            ResourceHelper.setBackground(shareContainer, bg);
        }

        ((LinearLayout.LayoutParams) shareContainer.getLayoutParams()).setMargins(padding, 0, padding, 0);
        ((LinearLayout.LayoutParams) row.findViewById(ResourceIds.SHARE_CONTENT).getLayoutParams()).setMargins(padding, 0, padding, 0);

        final LinearLayout textLayout = (LinearLayout) row.findViewById(ResourceIds.SHARE_TEXT_LAYOUT);
        if (!TextUtils.isEmpty(title)) {
            // The title block is added only for a non-empty title.
            final View view = ViewUtil.AlertDialogBuilder
                    .fromString(context, title)
                    .setMessage("details_")
                    .setSidePadding(padding)
                    .build();
            textLayout.addView(view);
        }

        final TextView share_title = (TextView) row.findViewById(ResourceIds.SHARE_TITLE);
        // The table-specific title wins; when it is empty the event-wide title for the same style
        // is shown.
        final String tabTitle = SemanticStrings.getDetailTitleByKey(object.getTableName(), style.toString());
        share_title.setText(TextUtils.isEmpty(tabTitle) ? SemanticStrings.getDetailEventTitle(style.toString()) : tabTitle);

        final TextView subtitle = (TextView) row.findViewById(ResourceIds.SHARE_SUBTITLE);
        String subtitleText = SemanticStrings.getDetailSubtitleByKey(object.getTableName(), style.toString());
        if (TextUtils.isEmpty(subtitleText)) {
            subtitleText = SemanticStrings.getDetailEventSubtitle(style.toString());
        }

        // The subtitle view is hidden only when both the table-specific and the event-wide lookups
        // are empty.
        if (TextUtils.isEmpty(subtitleText)) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(subtitleText);
        }

        final int iconResource;
        if (style.equals(DetailsDisplayQuery.DisplayStyle.SHARE_LINKEDIN)) {
            iconResource = DrawableIds.SHARE_LINKEDIN_ICON;
        } else if (style.equals(DetailsDisplayQuery.DisplayStyle.SHARE_EMAIL)) {
            iconResource = DrawableIds.SHARE_EMAIL_ICON;
        } else if (style.equals(DetailsDisplayQuery.DisplayStyle.SHARE_SMS)) {
            iconResource = DrawableIds.SHARE_SMS_ICON;
        } else {
            // Resource 0 leaves the image view without a drawable, though the view is still made
            // visible below.
            iconResource = 0;
        }

        ImageView icon = (ImageView) row.findViewById(ResourceIds.SHARE_ICON);
        icon.setImageResource(iconResource);
        icon.setVisibility(View.VISIBLE);

        // The application context feeds the email intent and the templates; the SMS path passes
        // the activity instead.
        final Context applicationContext = context.getApplicationContext();

        row.setClickable(true);
        row.setOnClickListener(v -> {
            if (style.equals(DetailsDisplayQuery.DisplayStyle.SHARE_LINKEDIN)) {
                try {
                    // LinkedIn sharing is loaded by reflection, so when the class is absent or
                    // fails the exception is only logged, and the tracking event below is posted
                    // anyway.
                    Class clazz = Class.forName("com.pritelor.integration.linkedin.ShareDataObjectHelper");
                    Object shareDataObjectHelper = clazz.newInstance();
                    // The helper's share method must take an Activity and a DataObject; the
                    // FragmentActivity is passed as the Activity.
                    clazz.getMethod("share", Activity.class, DataObject.class).invoke(shareDataObjectHelper, context, object);
                } catch (IllegalAccessException | InstantiationException | ClassCastException | NoSuchMethodException | InvocationTargetException | ClassNotFoundException e) {
                    AppLog.verbose("ShareUtil", e.getMessage());
                }
                final GameApi gameApi = GameApi.getInstance();
                gameApi.postWithSerial(TrackingEvent.SHARE_LINKEDIN, object);
            } else if (style.equals(DetailsDisplayQuery.DisplayStyle.SHARE_EMAIL)) {
                // Passes null recipients, and the subject and the body each come from a separately
                // built NotificationTemplate.
                AppUtil.sendEmail(applicationContext,
                        null, new NotificationTemplate(applicationContext, object).getEmailSubject(),
                        new NotificationTemplate(applicationContext, object).getEmailBody(), null,
                        applicationContext.getString(StringRes.SHARE_CHOOSER) + "...");
                final GameApi gameApi = GameApi.getInstance();
                gameApi.postWithSerial(TrackingEvent.SHARE_EMAIL, object);
            } else if (style.equals(DetailsDisplayQuery.DisplayStyle.SHARE_SMS)) {
                // Only the SMS body comes from the template; the recipient is null.
                AppUtil.sendSms(context, null, new NotificationTemplate(applicationContext, object).getSmsBody());
                final GameApi gameApi = GameApi.getInstance();
                gameApi.postWithSerial(TrackingEvent.SHARE_SMS, object);
            }
        });

        return row;
    }

}
