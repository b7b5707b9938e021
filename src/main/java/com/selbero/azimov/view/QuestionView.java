package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.ThemeResources;

import app.ui.details.FeedbackHost;
import app.ui.details.FeedbackHost.FeedbackChangeListener;
import app.engagement.FeedbackAnswer;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.util.JsonArrays;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback Question View
 */
public abstract class QuestionView extends LinearLayout implements FeedbackHost, FeedbackChangeListener {

    private View container;
    private TextView titleView;
    private Typeface titleTypeface;
    protected FeedbackQuestion question;
    protected FeedbackAnswer answers;
    protected boolean answered = false;
    private List<WeakReference<FeedbackHost.FeedbackChangeListener>> listeners = new ArrayList<>();

    private JSONArray enableRules;

    private JSONArray requireRules;

    /**
     * Constructor
     */
    public QuestionView(Context context) {
        super(context);
        initLayout();
    }

    /**
     * Update our enabled state based on the specified answer data.
     */
    private void updateEnabled(JSONArray answers) {

        // determine if we should be enabled based on answer
        boolean enabled = false;
        // The loop stops at the first rule that enables the view. A later rule that misses cannot
        // undo an earlier match. With no rules, the view stays disabled.
        for (int i = 0; !enabled && enableRules != null && i < enableRules.length(); i++) {
            String rule = enableRules.optString(i);
            if (TextUtils.isEmpty(rule)) {
                continue;
            }
            // A wildcard rule may arrive bare or still wrapped in JSON quotes. Both forms match
            // any answer.
            if (rule.equals("*") || rule.equals("\"*\"")) {
                enabled = true;
            } else {
                enabled = JsonArrays.containsString(rule, answers);
            }
        }

        // set our enabled state
        setEnabled(enabled);
    }

    /**
     * Update our required state based on the specified answer data.
     */
    private void updateRequired(JSONArray answers) {

        // determine if our question should be required based on answer
        boolean required = question.isRequired();
        // The loop starts from the question's own required flag. Rules can only turn required on,
        // never off.
        for (int i = 0; !required && requireRules != null && i < requireRules.length(); i++) {
            String rule = requireRules.optString(i);
            if (TextUtils.isEmpty(rule)) {
                continue;
            }
            if (rule.equals("*") || rule.equals("\"*\"")) {
                required = true;
            } else {
                required = JsonArrays.containsString(rule, answers);
            }
        }

        // does our question have a text view?
        if (titleView != null) {
            String title = question.getTitle();
            if (required && !TextUtils.isEmpty(title)) {
                title += " *";
            }
            titleView.setText(title);
        }

        // set our required state
        answered = required;
    }

    /**
     * Our feedback has changed
     */
    @Override
    public void onFeedbackChanged(boolean changed, JSONArray answers) {

        // reset our submitted flag (this will restore us to default state)
        setSubmitted(false);

        // update our enabled state
        updateEnabled(answers);

        // update our required state
        updateRequired(answers);
    }

    /**
     * Add our title view
     */
    protected void addTitleView() {
        String title = question.getTitle();
        if (!TextUtils.isEmpty(title)) {

            // inflate our title view
            container = View.inflate(getContext(), LayoutRes.questionTitle, null);
            titleView = (TextView) container.findViewById(ResourceIds.questionTitle);
            titleTypeface = titleView.getTypeface();

            // required?
            if (answered) {
                // Marks the title as required when bind already set answered from the question's
                // own flag.
                title += " *";
            }

            // set our title
            titleView.setText(title);

            // add our container
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Bind the view to feedback question and answer.
     */
    public void bind(FeedbackQuestion question, FeedbackAnswer answers, JSONArray allAnswers) {

        // store questions
        this.question = question;
        this.answers = answers;

        // grab and set answered state
        answered = question.isRequired();

        // load options json
        JSONObject options = this.question.getOptionsJson();

        // check if we are a child of a question
        int parentSerial = this.question.getParentSerial();
        // Only child questions (parent serial above zero) read rules. A top-level question keeps
        // both rule arrays null.
        if (options != null && parentSerial > 0) {
            try {
                // Both keys must be present and parse. If either fails, the view is hidden. Any
                // rules parsed before the failure stay set.
                enableRules = new JSONArray(options.getString("enable"));
                requireRules = new JSONArray(options.getString("require"));
            } catch (JSONException e) {
                // if we have no enable field then we
                // should not be displayed
                setVisibility(GONE);
            }
        }

        // add title
        addTitleView();
    }

    /**
     * Get the feedback question
     */
    public FeedbackQuestion getQuestion() {
        return question;
    }

    /**
     * Init the layout for the QuestionView.  Default is vertical orientation, match parent width
     * and wrap content height.
     */
    protected void initLayout() {
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Notifiy feedback listeners
     */
    public void notifyListeners(boolean dirty, JSONArray answers) {
        for (int i = 0; i < listeners.size(); i++) {
            FeedbackChangeListener listener = listeners.get(i).get();
            // Skips this view itself, so a question never reacts to its own change. Listeners
            // whose reference has been cleared are skipped, not removed.
            if (listener != null && listener != this) {
                listener.onFeedbackChanged(dirty, answers);
            }
        }
    }

    /**
     * Are we submitted?
     */
    @Override
    public boolean isSubmitted() {
        return answered && isEnabled();
    }

    /**
     * Set the submitted state of the view. Default implementation highlights the question title.
     */
    @Override
    public void setSubmitted(boolean submitted) {
        if (titleView != null) {
            if (submitted) {
                titleView.setTextColor(ThemeResources.getColor(getContext(), "feedback_error_color", true));
            }
            else {
                // Resetting the text appearance drops the error colour. It also resets the font,
                // so the typeface saved at inflation is put back.
                titleView.setTextAppearance(android.R.style.TextAppearance);
                titleView.setTypeface(titleTypeface);
            }
        }
    }

    @Override
    public void setFeedbackChangeListener(FeedbackChangeListener listener) {
        // don't re-add listeners
        for (int i = 0; i < listeners.size(); i++) {
            // Uses equals on the referenced listener. A cleared reference never matches, so its
            // slot stays in the list.
            if (listener.equals(listeners.get(i).get())) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));

        // A newly added listener hears the current answers at once, with changed set to false, so
        // it can set up its state before any edit.
        if(answers != null) {
            listener.onFeedbackChanged(false, answers.getAnswers());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(titleView != null) {
            titleView.setEnabled(enabled);
        }
    }

    @Override
    public FeedbackChangeListener getFeedbackChangeListener() {
        return this;
    }
}
