/*
 * Two-option radio question that restores a prior choice, stores the chosen option as a
 * one-element JSON array of "0" or "1", saves it and tells other listeners. It builds its buttons
 * in bind, so bind must run before setEnabled or isAnswered is used.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.config.SemanticStrings;
import app.engagement.FeedbackAnswer;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.util.AppUtil;
import app.util.JsonArrays;

import com.selbero.azimov.model.FeedbackQuestion;

import org.json.JSONArray;

/**
 * Radio Group option selector for questions
 */

public class YesNoQuestionView extends QuestionView implements CompoundButton.OnCheckedChangeListener {

    private RadioGroup radioGroup;

    private RadioButton yesButton;

    private RadioButton noButton;

    /**
     * Constructor
     */
    public YesNoQuestionView(Context context) {
        super(context);
    }

    /**
     * Bind the view to the question and answers
     */
    @Override
    public void bind(FeedbackQuestion question, FeedbackAnswer answer, JSONArray allAnswers) {
        super.bind(question, answer, allAnswers);
        // Inflated after super.bind so that the options sit below any title view it added.
        LayoutInflater.from(getContext()).inflate(LayoutRes.yesNoQuestion, this);

        radioGroup = (RadioGroup) findViewById(ResourceIds.radioGroup);

        // Restores an earlier answer: "0" checks the first button, "1" the second, and any other
        // or empty value leaves both unchecked. This runs before the checked listeners are
        // attached, so restoring neither saves nor notifies.
        String firstAnswer = JsonArrays.optFirstString(allAnswers);
        if (AppUtil.hasText(firstAnswer)) {
            if (firstAnswer.equals("0")) {
                radioGroup.check(ResourceIds.firstOptionButton);
            } else if (firstAnswer.equals("1")) {
                radioGroup.check(ResourceIds.secondOptionButton);
            }
        }

        yesButton = (RadioButton) radioGroup.findViewById(ResourceIds.firstOptionButton);
        yesButton.setText(SemanticStrings.getFeedbackCellNoButton());
        yesButton.setOnCheckedChangeListener(this);

        noButton = (RadioButton) radioGroup.findViewById(ResourceIds.secondOptionButton);
        noButton.setText(SemanticStrings.getFeedbackCellYesButton());
        noButton.setOnCheckedChangeListener(this);
    }

    /**
     * Whether one of the options is checked.
     */
    @Override
    public boolean isAnswered() {
        // -1 is the RadioGroup value for no checked button.
        return radioGroup.getCheckedRadioButtonId() != -1;
    }

    /**
     * Save an answer when the user checks a button.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one button also unchecks the other, which fires this listener twice; only the
        // newly checked call is handled.
        if (isChecked) {
            // Clears any error highlight on the title now that an option is chosen.
            setSubmitted(false);
            String value = "0";
            if (buttonView.equals(noButton)) {
                value = "1";
            }

            JSONArray answerArray = new JSONArray();
            answerArray.put(value);

            // Replaces any previous answer rather than appending to it.
            answers.setAnswers(answerArray);
            answers.save();

            // dirty is true because the user changed the answer.
            notifyListeners(true, answers.getAnswers());
        }
    }

    /**
     * Extend the enabled call to apply to the sub view components
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        yesButton.setEnabled(isEnabled);
        noButton.setEnabled(isEnabled);
    }
}
