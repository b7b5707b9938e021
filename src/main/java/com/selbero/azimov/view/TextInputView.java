/*
 * A free-text question view that shows any stored answer and saves edits as a one-element JSON
 * array on the shared answers object once the user pauses typing. bind must run before isAnswered,
 * because bind inflates the layout and finds the edit field. Each edit that differs from the
 * stored answer cancels any save still pending and schedules a new one two seconds later on a
 * background scheduler. The save then notifies listeners with the updated answers.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import app.engagement.FeedbackAnswer;

import com.selbero.azimov.model.FeedbackQuestion;

import org.json.JSONArray;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

import app.sync.BackgroundExecutor;

import app.util.AppUtil;
import app.util.JsonArrays;

public class TextInputView extends QuestionView {

    private EditText editText;
    /**
     * Handle to the scheduled save, kept so that a newer edit can cancel it before it runs.
     */
    private Disposable pendingSearch;

    public TextInputView(Context context) {
        super(context);
    }

    @Override
    public void bind(FeedbackQuestion question, FeedbackAnswer answers, JSONArray storedAnswers) {
        super.bind(question, answers, storedAnswers);
        LayoutInflater.from(getContext()).inflate(LayoutRes.textInputView, this);

        editText = findViewById(ResourceIds.editText);
        editText.setHint(this.question.getHint());
        String storedAnswer = JsonArrays.optFirstString(storedAnswers);
        if (AppUtil.hasText(storedAnswer)) {
            editText.setText(storedAnswer);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on the background scheduler; a null value from cleared text is put into the
            // array as it is.
            private void commitText(String value) {
                JSONArray updates = new JSONArray();
                updates.put(value);
                TextInputView.this.answers.setAnswers(updates);
                TextInputView.this.answers.save();
                notifyListeners(true, TextInputView.this.answers.getAnswers());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit marks the answer as not submitted, even when the trimmed text matches
                // the stored answer and no save is scheduled.
                setSubmitted(false);
                String stored = TextInputView.this.answers.getStoredAnswer();
                String newText = s == null ? "" : s.toString().trim();
                // Blank or whitespace-only text becomes null, so it compares equal to a missing
                // stored answer rather than to an empty string.
                if (newText.length() == 0) {
                    newText = null;
                }
                if (TextUtils.equals(stored, newText) == false) {
                    if (pendingSearch != null) {
                        pendingSearch.dispose();
                    }
                    // The value is copied into an effectively final local so the lambda can
                    // capture it.
                    String value = newText;
                    Runnable run = () -> commitText(value);
                    // Commit the text only after two seconds without further edits
                    pendingSearch = BackgroundExecutor.getInstance()
                            .getScheduler().schedule(run, 2, TimeUnit.SECONDS);
                }
            }
        });
    }

    @Override
    public boolean isAnswered() {
        // This checks the untrimmed text, unlike the saved value, so spaces alone count as
        // answered.
        return !TextUtils.isEmpty(editText.getText().toString());
    }

}
