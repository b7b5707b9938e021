package app.controller;

import com.selbero.azimov.view.MeetingObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.engagement.FeedbackAnswer;

/**
 * Helper class for collecting answers and determining completion status of question views which
 * are collaborating on an answer set
 */
public class AnswerCollector {

    private List<WeakReference<MeetingObject>> views = new ArrayList<WeakReference<MeetingObject>>();

    /**
     * Registering the same view twice is ignored, so its answers are not collected twice.
     */
    public void register(MeetingObject view) {
        for (int i = 0; i < views.size(); i++) {
            if (view.equals(views.get(i).get())) {
                // already registered
                return;
            }
        }

        views.add(new WeakReference<MeetingObject>(view));
    }

    public ArrayList<FeedbackAnswer> collectAnswers() {
        ArrayList<FeedbackAnswer> ans = new ArrayList<FeedbackAnswer>();

        for (int i = 0; i < views.size(); i++) {
            MeetingObject v = views.get(i).get();
            if (v != null) {
                ans.addAll(v.getAnswers());
            }
        }

        return ans;
    }

    /**
     * Completion is the AND over all live views; cleared views are skipped, and with none left the
     * result is complete. The result is submitted by the given view only.
     */
    public void refreshCompletion(MeetingObject view) {
        boolean isComplete = true;
        for (int i = 0; i < views.size(); i++) {
            MeetingObject v = views.get(i).get();
            if (v != null) {
                isComplete &= v.validateAll();
            }
        }

        view.trySubmit(isComplete);
    }

}
