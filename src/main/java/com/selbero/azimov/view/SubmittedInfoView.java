/*
 * Shows a feedback question as a single action card with the question title and a themed icon.
 * Tapping the card stores an answer array holding 1, saves it, notifies listeners and switches the
 * card to a disabled submitted state. A non-empty stored answer list shows that state at bind
 * time, and isAnswered checks for the stored 1.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.engagement.FeedbackAnswer;
import app.res2.DrawableRes;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.util.ViewUtil;

import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.ThemeResources;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmittedInfoView extends QuestionView {

    public SubmittedInfoView(Context context) {
        super(context);
    }

    private void showSubmitted(final View card, final JSONObject options) {
        String submitText = options.optString("submitted_message");
        // Without a submitted_message nothing changes and the card stays clickable.
        if (!TextUtils.isEmpty(submitText)) {
            TextView submittedText = (TextView) card.findViewById(ResourceIds.card_title);
            submittedText.setText(submitText);
            // The icon key falls back to ic_tick when the option is absent.
            String iconName = options.optString("submitted_android_icon", "ic_tick");
            ImageView imageView = (ImageView) card.findViewById(ResourceIds.card_icon);
            imageView.setImageDrawable(ThemeResources.DrawableBuilder
                    .create(getContext())
                    .withResource(DrawableRes.submitted_icon)
                    .addKey(iconName)
                    .build());
            // Disabling the card and dropping its listener stop a second tap from saving again.
            card.setEnabled(false);
            card.setOnClickListener(null);
            card.setClickable(false);
        }
    }

    @Override
    public void bind(final FeedbackQuestion question, FeedbackAnswer answer, JSONArray options) {
        super.bind(question, answer, options);
        // get options
        final JSONObject data = this.question.getOptionsJson();

        // create the card view
        final View sentActionCard = ViewUtil.CardBuilder.create(getContext(), this.question.getTitle())
                .setIcon(
                        ThemeResources.DrawableBuilder
                                .create(getContext())
                                .withResource(DrawableRes.info_icon)
                                .addKey(data.optString("android_icon", "ic_info"))
                                .build()
                )
                .setLayoutResId(LayoutRes.action_card)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Answering stores a single value of 1, which isAnswered checks for.
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(1);
                        answers.setAnswers(jsonArray);
                        answers.save();
                        notifyListeners(true, answers.getAnswers());
                        showSubmitted(v, data);
                    }
                })
                .build();
        sentActionCard.findViewById(ResourceIds.card_description).setVisibility(GONE); // hide description
        sentActionCard.findViewById(ResourceIds.card_thumbnail).setVisibility(GONE); // hide thumbnail image.

        // Here options is the stored answer list; any entry, not only a 1, shows the submitted
        // state.
        if (options != null && options.length() > 0) {
            // check if we are submitted
            showSubmitted(sentActionCard, data);
        }

        addView(sentActionCard);
    }

    @Override
    protected void addTitleView() {
        // hide the title view since we set a title on the card
    }

    @Override
    public boolean isAnswered() {
        final JSONArray answers = this.answers.getAnswers();
        // The 1 stored on tap is an int, and optString(0) turns it into "1", so the check passes;
        // an empty or null answer array fails it.
        return answers != null && "1".equals(answers.optString(0));
    }
}
