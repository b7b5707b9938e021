package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbero.azimov.model.FeedbackQuestion;

import app.engagement.FeedbackAnswer;
import app.res2.StringRes;
import app.util.JsonArrays;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Survey question shown as a drop-down. Position 0 is a disabled prompt, and positions 1..n map to
 * the "choices" entries.
 */
public class ChoiceSpinnerView extends QuestionView {

    private Spinner spinner;
    private JSONArray choices;
    private String emptyLabel;

    /**
     * Constructor
     *
     * @param context the context
     */
    public ChoiceSpinnerView(final Context context) {
        super(context);
    }

    @Override
    public void bind(
        final FeedbackQuestion feedbackQuestion,
        FeedbackAnswer answer,
        final JSONArray answers) {
        super.bind(feedbackQuestion, answer, answers);

        spinner = new Spinner(getContext());
        addView(spinner);

        spinner.setBackgroundResource(android.R.drawable.btn_dropdown);

        // Build the item list
        final JSONObject optionsJson = feedbackQuestion.getOptionsJson();
        // A question without a "choices" array shows only the prompt.
        choices = optionsJson.optJSONArray("choices");
        if (choices == null) {
            choices = new JSONArray();
        }

        // The question hint is the prompt text, with a default string when the hint is empty.
        this.emptyLabel = feedbackQuestion.getHint();
        if (TextUtils.isEmpty(this.emptyLabel)) {
            this.emptyLabel = getContext().getString(StringRes.choicePrompt);
        }

        final int count = choices.length();
        final List<ChoiceItem> items = new ArrayList<>(choices.length() + 1);

        // First, the empty prompt
        items.add(new ChoiceItem("0", this.emptyLabel, true));

        // Now hold the index for the item to be selected
        int selectedIndex = 0;

        // Recover the answer if any
        String selectedKey = JsonArrays.optFirstString(answers);

        for (int i = 0; i < count; i++) {
            final JSONObject jsonChoice = choices.optJSONObject(i);
            final String key = jsonChoice != null ? jsonChoice.optString("key") : choices.optString(i);
            final String label = jsonChoice != null ? jsonChoice.optString("name") : choices.optString(i);

            // If the key matches select this index as the selected index
            if (key.equals(selectedKey)) {
                // The offset of one accounts for the prompt at position 0. With duplicate keys,
                // the last match wins.
                selectedIndex = i + 1;
            }

            items.add(new ChoiceItem(key, label));
        }

        // Set up the adapter with the items
        final ChoiceAdapter adapter = new ChoiceAdapter(getContext(), items);
        spinner.setAdapter(adapter);

        // Set the selection
        spinner.setSelection(selectedIndex);

        // Set the listener on the spinner
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                final AdapterView<?> parent,
                final View view,
                final int position,
                long id) {
                ChoiceSpinnerView.this.setSubmitted(false);

                final ChoiceItem item = (ChoiceItem) parent.getAdapter().getItem(position);
                // Picking the prompt again keeps the earlier saved answer but still clears the
                // submitted state.
                if (!item.disabled) {
                    final String key = item.key;

                    // Put the value
                    JSONArray answersArray = new JSONArray();
                    answersArray.put(key);
                    ChoiceSpinnerView.this.answers.setAnswers(answersArray);
                    ChoiceSpinnerView.this.answers.save();

                    // Notify listeners
                    notifyListeners(true, ChoiceSpinnerView.this.answers.getAnswers());
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean isAnswered() {
        // The first item is the prompt
        return spinner.getSelectedItemPosition() > 0;
    }

    /**
     * Holds the key value and label in the list
     */
    private class ChoiceItem {

        String key;
        String label;
        boolean disabled;

        @Override
        public String toString() {
            return label;
        }

        private ChoiceItem(final String key, final String label) {
            this.key = key;
            this.label = label;
            this.disabled = false;
        }

        private ChoiceItem(final String key, final String label, final boolean disabled) {
            this.key = key;
            this.label = label;
            this.disabled = disabled;
        }
    }

    /**
     * Custom adapter for showing and tinting disabled entry
     */
    private class ChoiceAdapter extends ArrayAdapter<ChoiceItem> {

        /**
         * Create the adapter
         *
         * @param context the context for the adapter
         * @param choices the choices to look at
         */
        public ChoiceAdapter(final Context context, final List<ChoiceItem> choices) {
            super(context, android.R.layout.simple_spinner_item, choices);

            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        /**
         * Tint a specific item
         *
         * @param position the position to find the item
         * @param view     the view to pull up the label
         */
        private void tintItem(final int position, final View view) {
            // Color is set on every call because recycled row views may carry the previous row's
            // color.
            final ChoiceItem item = getItem(position);

            // Tint if item is disabled
            int textColor = Color.BLACK;
            if (item.disabled) {
                textColor = Color.GRAY;
            }

            ((TextView) view.findViewById(android.R.id.text1)).setTextColor(textColor);
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {

            View view = super.getDropDownView(position, convertView, parent);
            tintItem(position, view);

            return view;
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);
            tintItem(position, view);

            return view;
        }
    }
}
