/*
 * Shows one check box per configured choice and keeps the set of checked keys, writing it back as
 * the answer array on every change. bind reads the min and max limits and the choices from the
 * question options, then restores checked state from the stored answers. onCheckedChanged enforces
 * the maximum and saves, and isAnswered checks the count against both limits.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.engagement.FeedbackAnswer;
import app.util.JsonArrays;

import com.selbero.azimov.model.FeedbackQuestion;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Multi-choice feedback question
 */
public class MultiChoiceFeedbackView extends QuestionView implements CompoundButton.OnCheckedChangeListener {

    /**
     * Max choices
     */
    private int           maxChoices;
    /**
     * Min choices
     */
    private int           minChoices;
    /**
     * Choices
     */
    private JSONArray     choices  = new JSONArray();
    /**
     * Selected choices
     */
    private Set<String>   selected = new HashSet<>();

    /**
     * Constructor
     *
     * @param context the context
     */
    public MultiChoiceFeedbackView(Context context) {
        super(context);
    }

    @Override
    public void bind(FeedbackQuestion question, FeedbackAnswer answers, JSONArray answersList) {
        super.bind(question, answers, answersList);
        final JSONObject options = question.getOptionsJson();
        // max & min
        maxChoices = options.optInt("max", -1);
        minChoices = options.optInt("min", -1);
        // build check box per choice
        choices = options.optJSONArray("choices");
        selected = new HashSet<>();
        if (choices != null) {
            String key, name;
            final int numChoices = choices.length();
            for (int i = 0; i < numChoices; i++) {

                // get choice data
                JSONObject choiceObj = choices.optJSONObject(i);
                // A choice may be an object with a key and a name, or a plain string that serves
                // as both.
                if (choiceObj != null) {
                    key = choiceObj.optString("key");
                    name = choiceObj.optString("name");
                } else {
                    key = choices.optString(i);
                    name = key;
                }

                // check box
                CheckBox checkBox = new AzimovCheckBox(getContext());
                checkBox.setTag(key);
                checkBox.setText(name);

                // selected?
                if (JsonArrays.containsString(key, answersList)) {
                    checkBox.setChecked(true);
                    selected.add(key);
                }

                // add it
                checkBox.setOnCheckedChangeListener(this);
                addView(checkBox);
            }
        }
    }

    @Override
    public boolean isAnswered() {

        // have min & max been satisfied?
        return selected.size() >= minChoices && (-1 == maxChoices || selected.size() <= maxChoices);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setSubmitted(false);

        // remove old tag
        selected.remove(buttonView.getTag().toString());

        // validate max choices
        if (maxChoices > 0 && selected.size() + (isChecked ? 1 : 0) > maxChoices) {
            buttonView.setChecked(false);
            return;
        }

        // add tag
        if (isChecked) {
            selected.add(buttonView.getTag().toString());
        }

        // store all checked tags
        final JSONArray newAnswers = new JSONArray();
        if (!selected.isEmpty()) {
            for (String answer : selected) {
                newAnswers.put(answer);
            }
        }
        answers.setAnswers(newAnswers);
        answers.save();

        // notify handlers
        notifyListeners(true, answers.getAnswers());
    }

}
