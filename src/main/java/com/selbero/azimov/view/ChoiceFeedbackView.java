/*
 * A single-choice question. bind builds a RadioGroup with one radio per entry in the question's
 * "choices" option array and preselects the radio whose key matches the first stored answer. It
 * then listens for changes. Each change clears the submitted flag, writes a one-element JSON array
 * holding the chosen key into the shared answer object, saves it and notifies listeners. bind must
 * run before isAnswered, because radioGroup is created there.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selbero.azimov.model.FeedbackQuestion;

import app.engagement.FeedbackAnswer;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonArrays;

public class ChoiceFeedbackView extends QuestionView implements RadioGroup.OnCheckedChangeListener {

    private JSONArray choices;
    private RadioGroup radioGroup;

    public ChoiceFeedbackView(Context context) {
        super(context);
    }
    @Override
    public boolean isAnswered() {
        // RadioGroup reports -1 when no radio is checked, so a question with no stored answer and
        // no tap counts as unanswered.
        return radioGroup.getCheckedRadioButtonId() != -1;
    }

    @Override
    public void bind(FeedbackQuestion question, FeedbackAnswer answers, JSONArray answer) {
        super.bind(question, answers, answer);

        // create and add views
        radioGroup = new RadioGroup(getContext());
        addView(radioGroup);

        RadioButton checked = null;

        // get options
        choices = question.getOptionsJson().optJSONArray("choices");
        // If the options have no "choices" array, the group stays empty and the question can never
        // be answered.
        if (choices != null) {
            int optionsLength = choices.length();

            String checkedValue = JsonArrays.optFirstString(answer);

            for (int i = 0; i < optionsLength; i++) {
                JSONObject choice = choices.optJSONObject(i);
                String key;
                String name;
                // An entry is either an object with "key" and "name", or a plain string that
                // serves as both key and label.
                if (choice != null) {
                    key = choice.optString("key");
                    name = choice.optString("name");
                }
                else {
                    // just string
                    key = choices.optString(i);
                    name = key;
                }

                RadioButton choiceRadio = new AzimovRegisteredTextView(getContext());
                choiceRadio.setTag(key);
                choiceRadio.setText(name);

                // checked is overwritten on each match, so if two choices share the stored key,
                // the later one is selected.
                if (TextUtils.equals(key, checkedValue)) {
                    checked = choiceRadio;
                }

                radioGroup.addView(choiceRadio);
            }

            if (checked != null) {
                // Preselection happens after all radios are added and before this view is attached
                // as listener, so restoring a stored answer does not save it again or notify
                // anyone.
                checked.setChecked(true);
            }
        }


        // set listener
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        setSubmitted(false);

        // update selection
        RadioButton radio = radioGroup.findViewById(id);
        // The tag is the choice key set in bind, not the visible name.
        String key = (String) radio.getTag();
        // The key is stored as a one-element array, for example choosing key "b" stores ["b"].
        JSONArray json = new JSONArray();
        json.put(key);

        answers.setAnswers(json);
        answers.save();

        notifyListeners(true, answers.getAnswers());
    }
}
