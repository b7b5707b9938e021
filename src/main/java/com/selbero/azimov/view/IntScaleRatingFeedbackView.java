/*
 * A rating question built on a RadioRatingView with 5 steps. bind restores the first stored answer
 * as an integer rating and only then attaches this view as listener. Each later rating change
 * clears the submitted flag, stores a one-element array such as [4] in the shared answer object,
 * saves it and notifies listeners.
 */
package com.selbero.azimov.view;

import android.content.Context;

import com.selbero.azimov.model.FeedbackQuestion;

import app.engagement.FeedbackAnswer;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.AppLog;

public class IntScaleRatingFeedbackView extends QuestionView implements RadioRatingView.OnRatingChangeListener {
    
    private RadioRatingView starRating;


    public IntScaleRatingFeedbackView(Context context) {
        super(context);
    }

    @Override
    public void onRatingChanged(int rating) {
        setSubmitted(false);

        JSONArray json = new JSONArray();
        json.put(rating);
        //store the answer
        answers.setAnswers(json);
        answers.save();

        notifyListeners(true, answers.getAnswers());
    }

    @Override
    public void bind(FeedbackQuestion question, FeedbackAnswer answers, JSONArray answer) {
        super.bind(question, answers, answer);

        starRating = new RadioRatingView(getContext(), 5);
        addView(starRating);

        // The rating is restored before the listener is set, so restoring does not save. A first
        // entry that getInt cannot turn into an int is logged and leaves the rating unset.
        if (answer != null && answer.length() > 0) {
            try {
                int value = answer.getInt(0);
                starRating.setRating(value);
            } catch (JSONException e) {
                AppLog.verbose("AzimovScaleRatingFeedbackView", e.getMessage());
            }
            catch (NumberFormatException nfe) {
                AppLog.verboseWithError("AzimovScaleRatingFeedbackView", "Can't parse int.", nfe);
            }
        }

        starRating.setOnRatingChangeListener(this);
    }

    @Override
    public boolean isAnswered() {
        // A rating of 0 counts as unanswered.
        return starRating.getRating() > 0;
    }
}
