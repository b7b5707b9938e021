package app.ui.details;

import org.json.JSONArray;

/**
 * Tracks whether feedback is answered and submitted, and holds one listener told of changes along
 * with the answers array.
 */
public interface FeedbackHost {
    FeedbackChangeListener getFeedbackChangeListener();

    void setFeedbackChangeListener(FeedbackChangeListener listener);

    boolean isAnswered();

    boolean isSubmitted();

    void setSubmitted(boolean submitted);

    public interface FeedbackChangeListener {
        void onFeedbackChanged(boolean changed, JSONArray answers);
    }
}
