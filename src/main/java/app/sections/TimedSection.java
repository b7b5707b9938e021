package app.sections;

import android.database.Cursor;

import app.ui.details.ScreenHost;

import com.pritelor.core.model.DebugSettings;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.util.DateUtil;
import app.controller.AnswerCollector;
import adapters.DetailCursorAdapter;
import adapters.ViewHolderAdapter;

import java.util.Date;

import org.json.JSONObject;

/**
 * A time based item whose display depends on a specific moment in time to display.
 *
 */
public class TimedSection extends DetailsSearchItem {
    /**
     * The collector handed to the created adapter.
     */
    private AnswerCollector timeSource;

    /**
     * Create this delayed section using the information provided.
     *
     * @param cursor       the cursor
     * @param host       the screen host
     * @param dataEntity   the entity holding the data
     */
    public TimedSection(final Cursor cursor, final ScreenHost host, final DataObject dataEntity, final AnswerCollector timeSource) {
        super(cursor, host, dataEntity);
        this.timeSource = timeSource;
    }

    /**
     * Check if item is available based on the application configuration.
     *
     * @param model the data model
     * @return the flag indicating if item is available at this application setup or not
     */
    public static boolean isAvailableNow(final Event model) {
        return isAvailableAt(model, null);
    }

    /**
     * Check if item is available based on the application configuration.
     *
     * @param model  the data model
     * @param config the style options
     * @return the flag indicating if item is available at this application setup or not
     */
    public static boolean isAvailableAt(final Event model, final JSONObject config) {
        // Never hide on debug
        if (DebugSettings.getInstance().isDebugEnabled()) {
            // Debug builds always show time-gated items.
            return true;
        }

        // Early exit if start time is not available
        final Date startDate = model.getStartDate();
        if (startDate == null) {
            // Items without a start time are always available.
            return true;
        }

        final long startTime = startDate.getTime();
        final long now = DateUtil.now().getTime();

        // Respect time display start?
        if (AppConfig.isDetailFeedbackShownAtTimeStart() && now < startTime) {
            // When gating at start is on, nothing shows before the session begins.
            return false;
        }

        // Respect maximum time offset after time start?
        long timeOffset = Long.MAX_VALUE;
        if (config != null) {
            // A per-section "time_start_offset" in milliseconds overrides the app default;
            // Long.MAX_VALUE means unset.
            timeOffset = config.optLong("time_start_offset", Long.MAX_VALUE);
        }

        // Use the application default if unspecified?
        if (timeOffset == Long.MAX_VALUE) {
            final long offsetSeconds = AppConfig.getFeedbackTimeStartOffset();
            if (offsetSeconds != Long.MAX_VALUE) {
                // The app default is in seconds, so 600 becomes 600000 ms, meaning available 10
                // minutes after start.
                timeOffset = offsetSeconds * 1000;
            }
        }

        // Respect time delay if present?
        if (timeOffset != Long.MAX_VALUE && now < startTime + timeOffset) {
            // Before start plus the offset the item stays hidden.
            return false;
        }

        // Respect time elapsed and session has finished?
        long hidePastEventBufferMillis = AppConfig.getFeedbackHidePastEventBufferSeconds() * 1000;

        // Use the session end time, falling back to the start time when the end time is unavailable.
        final Date endDate = model.getEndDate();
        // Without an end time the start time is used, so the hide buffer counts from the start.
        long endTime = (endDate != null) ? endDate.getTime() : startTime;
        // A zero buffer disables hiding past sessions; for example a 3600 second buffer hides the
        // item one hour after the end.
        if (hidePastEventBufferMillis != 0 && now > endTime + hidePastEventBufferMillis) {
            return false;
        }

        // Nothing more to check
        return true;
    }

    @Override
    protected DetailCursorAdapter createAdapter() {
        final FragmentActivity activity = getActivityOrNull();
        if (activity == null) {
            // Returns null when the activity is gone; callers must handle a missing adapter.
            return null;
        }

        return new ViewHolderAdapter(activity, null, sectionKey, dataType, false, answerKey, styleOptions, model, timeSource);
    }

    @Override
    public ItemState getStatus() {
        // Only Event models are time-gated; other models fall through to the base status.
        if (model instanceof Event && !isAvailableAt((Event) model, styleOptions)) {
            return ItemState.NOT_ATTACHED;
        }

        return super.getStatus();
    }
}
