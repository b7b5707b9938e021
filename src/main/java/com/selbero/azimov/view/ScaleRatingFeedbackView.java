/*
 * A star rating question built from an inflated RatingBar capped at 5 with whole-star steps. bind
 * restores the first stored answer as a float rating and only then attaches this view as listener.
 * Every change clears the submitted flag and raises a rating of 0 to 1. Only user changes are
 * stored as a one-element array such as [3.0], saved and reported to listeners.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RatingBar;

import com.selbero.azimov.model.FeedbackQuestion;

import app.engagement.FeedbackAnswer;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

import app.util.AppLog;

import org.json.JSONArray;
import org.json.JSONException;

public class ScaleRatingFeedbackView extends QuestionView implements RatingBar.OnRatingBarChangeListener {

    private RatingBar ratingBar;

    public ScaleRatingFeedbackView(Context context) {
        super(context);
    }

    @Override
    public boolean isAnswered() {
        return ratingBar.getRating() > 0;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        setSubmitted(false);

        //set min to 1 so empty stars will always be one
        if (rating == 0) {
            ratingBar.setRating(1);
            rating = 1;
        }
        // Changes made by code, rather than the user, are not written to the answer.
        if (fromUser) {
            try {
                JSONArray json = new JSONArray();
                // JSONArray.put(double) throws JSONException for NaN or infinite values, which is
                // the case the catch below handles.
                json.put((double)rating);
                //store the answer
                answers.setAnswers(json);
                answers.save();

                notifyListeners(true, answers.getAnswers());
            } catch (JSONException e) {
                AppLog.verboseWithError("AzimovScaleRatingFeedbackView", "JSON ERROR", e);
            }
        }
    }

    @Override
    public void bind(FeedbackQuestion question, FeedbackAnswer answers, JSONArray answer) {
        super.bind(question, answers, answer);

        LayoutInflater.from(getContext()).inflate(LayoutRes.scaleRatingFeedback, this);

        ratingBar = findViewById(ResourceIds.ratingBar);
        // Max 5 and step 1 limit the bar to whole ratings from 0 to 5.
        ratingBar.setMax(5);
        ratingBar.setStepSize(1);

        if (answer != null && answer.length() > 0) {
            try {
                // getDouble also accepts numeric strings. A value it cannot read is logged and
                // leaves the bar empty, and since the listener is not yet attached, restoring does
                // not save.
                double value = answer.getDouble(0);
                ratingBar.setRating((float) value);
            } catch (JSONException e) {
                AppLog.verbose("AzimovScaleRatingFeedbackView", e.getMessage());
            }
            catch (NumberFormatException nfe) {
                AppLog.verboseWithError("AzimovScaleRatingFeedbackView", "Can't parse float.", nfe);
            }
        }

        // set listener
        ratingBar.setOnRatingBarChangeListener(this);
    }
}
