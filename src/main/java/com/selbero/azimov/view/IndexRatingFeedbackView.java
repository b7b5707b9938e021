/*
 * Renders one rating row per event type from a cursor: a card with the type's name, subtitle and
 * image, then a five-choice RadioRatingView or a star RatingBar, chosen by a config flag.
 * setCursor must be called before bind, which reads the cursor to its end and then closes it.
 * Stored answers arrive as single-key objects mapping an event type serial to its rating and are
 * loaded into a map. Every rating change writes the whole map back as a new array, saves it and
 * notifies listeners.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import app.config.AppConfig;
import app.engagement.FeedbackAnswer;
import app.res2.DrawableRes;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.util.AppLog;
import app.util.ViewUtil;

import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.FeedbackQuestion;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexRatingFeedbackView extends QuestionView {

    /**
     * Set through setCursor and consumed by bind; once it is closed, a later bind returns early
     * until a new cursor is set.
     */
    private Cursor cursor;

    // rating bar
    private RatingBar ratingBar;

    // rating view
    private RadioRatingView ratingView;

    /**
     * Constructor
     *
     * @param context the activity context
     */
    public IndexRatingFeedbackView(Context context) {
        super(context);
    }

    /**
     * Builds one object per map key, e.g. map {7=4, 9=2} gives [{"7":"4"},{"9":"2"}]; the order
     * follows HashMap iteration, not the order in which ratings were given.
     */
    private JSONArray collectAnswers(HashMap<String, String> answersMap) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        for (String key : answersMap.keySet()) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put(key, answersMap.get(key));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                AppLog.verbose("AzimovIndexRatingRatingFeedbackView", e.getMessage());
            }
        }
        return jsonArray;
    }

    @Override
    public void bind(FeedbackQuestion question, FeedbackAnswer answers, JSONArray answersList) {
        // exit, if null
        if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
            // Returns before super.bind, so when the cursor is missing, closed or empty, nothing
            // is rendered and no question or answer is bound.
            return;
        }

        // init
        super.bind(question, answers, answersList);

        // A null answer list is treated as empty, so every row starts unrated.
        if (answersList == null) {
            answersList = new JSONArray();
        }

        // inflate layout
        LayoutInflater inflater = LayoutInflater.from(getContext());

        final boolean useScaleRating = AppConfig.isFeedbackScaleRatingUsed();

        // Collect answers in map
        final HashMap<String, String> answersMap = new HashMap<String, String>();
        JSONObject jsonObject;
        // Each entry must be a JSON object; any other entry throws JSONException, which is logged
        // and skipped while the rest are still read, and a later duplicate key overwrites an
        // earlier one.
        for (int i = 0; i < answersList.length(); i++) {
            try {
                jsonObject = answersList.getJSONObject(i);
                Iterator<String> iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    final String key = iterator.next();
                    answersMap.put(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                AppLog.verbose("AzimovIndexRatingRatingFeedbackView", e.getMessage());
            }
        }

        // loop through all list items
        try {
        // moveToNext starts from the cursor's current position, so a fresh cursor is read from its
        // first row, and rows already passed are not shown.
        while (cursor.moveToNext()) {

            // Columns are found by name in the EventType projection; the _id becomes the string
            // serial that keys this row's answer.
            final String serial = Long.toString(cursor.getLong(EventType.getProjection().indexOfName("_id")));
            final String name = cursor.getString(EventType.getProjection().indexOfName("event_type.name"));
            final String description = cursor.getString(EventType.getProjection().indexOfName("event_type.subtitle"));
            final String eventTypePictureUrl = cursor.getString(EventType.getProjection().indexOfName("event_type.picture_url"));
            View event = ViewUtil.CardBuilder
                    .create(getContext(), name)
                    .setSubtitle(description)
                    .setImageUrl(eventTypePictureUrl)
                    .setIconResId(DrawableRes.event_type_icon)
                    .build();

            // Hide thumbnail
            event.findViewById(ResourceIds.card_thumbnail).setVisibility(View.GONE);

            // add it
            this.addView(event);

            // View renderedView
            final View renderedView;
            if (useScaleRating) {

                // Create rating view
                ratingView = new RadioRatingView(getContext(), 5);

                String existingAnswer = answersMap.get(serial);

                if (!TextUtils.isEmpty(existingAnswer)) {
                    // A stored value that is not a whole number, such as "3.0" written by the star
                    // bar, is rounded to the nearest whole rating.
                    ratingView.setRating(Math.round(Float.parseFloat(existingAnswer)));
                }

                // The listener is attached after the stored rating is restored, so restoring it
                // does not save or notify.
                ratingView.setOnRatingChangeListener(new RadioRatingView.OnRatingChangeListener() {
                    @Override
                    public void onRatingChanged(int rating) {
                        setSubmitted(false);
                        // The rating is the checked button id, 1 to 5, stored as text such as "4".
                        answersMap.put(serial, Integer.toString(rating));

                        // set answers
                        IndexRatingFeedbackView.this.answers.setAnswers(collectAnswers(answersMap));
                        IndexRatingFeedbackView.this.answers.save();

                        // notify listeners
                        notifyListeners(true, IndexRatingFeedbackView.this.answers.getAnswers());
                    }
                });
                renderedView = ratingView;
            } else {
                // inflate star rank view
                View ratingSelectorView = inflater.inflate(LayoutRes.rating_bar, this, false);
                // ratingBar and ratingView are overwritten for each row, so after bind they point
                // only at the last row's control.
                ratingBar = (RatingBar) ratingSelectorView.findViewById(ResourceIds.rating_bar);
                ratingBar.setMax(5);
                // A step size of 1.0 limits the bar to whole ratings.
                ratingBar.setStepSize(1.0f);

                String existingAnswer = answersMap.get(serial);

                if (!TextUtils.isEmpty(existingAnswer)) {
                    try {
                        // An unparsable stored value is logged and the bar is left unrated.
                        ratingBar.setRating(Float.parseFloat(existingAnswer));
                    } catch (NumberFormatException e) {
                        AppLog.errorWithThrowable("AzimovIndexRatingRatingFeedbackView", "Invalid number", e);
                    }
                }

                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // Only user changes are stored; programmatic setRating calls pass fromUser
                        // as false.
                        if (fromUser) {
                            setSubmitted(false);
                            answersMap.put(serial, Float.toString(rating));

                            // set answers
                            IndexRatingFeedbackView.this.answers.setAnswers(collectAnswers(answersMap));
                            IndexRatingFeedbackView.this.answers.save();

                            // notify listeners
                            notifyListeners(true, IndexRatingFeedbackView.this.answers.getAnswers());
                        }
                    }
                });
                renderedView = ratingSelectorView;
            }

            // add it
            addView(renderedView);

        }
        } finally {
            // close cursor
            cursor.close();
        }
    }

    @Override
    public boolean isAnswered() {
        // Each row's control is checked, a rating view in scale mode or a bar otherwise, so a
        // rating in any row answers the question; with no rated control, the answer is invalid.
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            RatingBar bar = (RatingBar) row.findViewById(ResourceIds.rating_bar);
            if (row instanceof RadioRatingView ? ((RadioRatingView) row).getRating() > 0
                    : bar != null && bar.getRating() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the cursor
     * @param cursor the cursor pointing to Event Types
     */
    public void setCursor(Cursor cursor) {
        // Call before bind; bind closes this cursor when it finishes, even if a row throws.
        this.cursor = cursor;
    }
}
