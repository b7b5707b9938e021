package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;

import app.engagement.FeedbackAnswer;
import res.ColorRes;
import app.res2.ConfigKeys;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.util.AppUtil;
import app.util.JsonArrays;
import app.util.ValueUtil;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Survey question shown as a seek bar. Progress runs from 0 to maxValue - minValue, and a value is
 * derived by scaling progress with stepSize and snapping it to a multiple of resolution.
 */
public class SliderView extends QuestionView implements AzimovLinearLayout.OnSizeChangedListener {

    private SeekBar seekBar;
    private TextView valueLabel;
    private Event event;

    /**
     * Both stay 0 unless the options give positive "min"/"max" values or the time range mode is
     * set, so a 0 or negative bound in the options is ignored.
     */
    private double maxValue = 0, minValue = 0;

    /**
     * Choice labels reset both to 1.0, and a "resolution" option overrides resolution afterwards.
     */
    private double resolution = 0.25, stepSize = 0.05;

    private boolean useChoiceLabels, useChoiceKeys;
    private SparseArray<String> choiceLabels = new SparseArray<>(), choiceKeys = new SparseArray<>();

    /**
     * Create a new {@link SliderView}
     *
     * @param context the context
     */
    public SliderView(final Context context) {
        super(context);
    }

    /**
     * Update the value label
     *
     * @param label the label to update
     * @param value the value to use
     */
    private void updateLabel(final TextView label, final double value) {
        String labelText = null;
        if (useChoiceLabels) {
            // The value is truncated to an int key, so 2.75 looks up the label stored at 2. A
            // missing key yields null, and the label keeps its old text.
            labelText = choiceLabels.get((int) value);
        }
        else {
            // The default locale formats this, so the decimal separator may be a comma.
            labelText = String.format("%.2f", value);
        }
        if (!TextUtils.isEmpty(labelText)) {
            label.setText(labelText);
        }
    }

    /**
     * Update the value label and the slider position
     *
     * @param seekBar the seek bar
     * @param label   the label
     * @param value   the value
     * @param step    the scroll step size
     */
    private void applyValueText(
        final SeekBar seekBar,
        final TextView label,
        final String value,
        final double step) {

        // Text that cannot be parsed leaves both the label and the slider unchanged.
        final Double sliderValue = ValueUtil.parseDoubleOr(value, null);

        if (sliderValue != null) {
            // The label shows the unclamped value, but the slider position below is clamped to
            // minValue..maxValue.
            updateLabel(label, sliderValue);

            // Place the slider
            double clampedValue = sliderValue;
            if (clampedValue > maxValue) {
                clampedValue = maxValue;
            }
            else if (clampedValue < minValue) {
                clampedValue = minValue;
            }
            // Progress is the offset from minValue counted in steps. For example, value 3.0 with
            // min 1 and step 0.5 gives progress 4.
            seekBar.setProgress((int) Math.round((clampedValue - minValue) / step));
        }
    }

    /**
     * Compute the value for a slider position
     *
     * @param position the position to examine
     *
     * @return the value for the position
     */
    private double positionToValue(final int position) {
        // The loop walks up from minValue in resolution increments to the first quantum at or
        // above the raw value, then picks whichever neighbour is nearer. A tie picks the upper
        // one.
        double minmax = minValue;
        // Progress maps to a value here as minValue + position * stepSize, matching the label
        // formula in the seek bar listener.
        double maxmax = minValue + seekBar.getMax() * stepSize;
        double computed = minmax;

        // Find the closest value
        final double value = minValue + position * stepSize;

        // The walk is linear in value / resolution. A resolution of 0 or less never ends for a
        // value above minValue.
        for (; computed < value; computed += resolution) {
            // Empty
        }

        // Past the right edge, the result steps back one quantum rather than exceeding the
        // maximum.
        if (computed > maxmax) {
            // Select the largest quantum after limiting to right-edge
            computed = computed - resolution;
        }
        else {
            double lesser = computed - resolution;
            if (lesser < minmax) {
                lesser = minmax;
            }

            double leastValue = value - lesser;
            double GreaterValue = computed - value;

            if (leastValue < GreaterValue) {
                computed = lesser;
            }
        }
        return computed;
    }

    /**
     * Handle the size changes
     */
    @Override
    public void onLayoutSizeChanged() {
        final RelativeLayout notchLayer = (RelativeLayout) findViewById(ResourceIds.sliderNotches);
        final RelativeLayout labelLayer = (RelativeLayout) findViewById(ResourceIds.sliderLabels);

        // Notches and labels are only built once. They are not rebuilt on later size changes, so
        // they stay at the first measured width.
        if (notchLayer.getChildCount() == 0) {
            // Must use the run on the layout for this to work properly
            notchLayer.post(new Runnable() {
                @Override
                public void run() {
                    final int thumbWidth = ResourceHelper.getThumbWidth(getContext(), seekBar);
                    final int thumbWidthHalf = (thumbWidth / 2);
                    final int notchHeightMaj = AppUtil.dpToPx(5);
                    final int notchHeightMin = 1;

                    final int width = seekBar.getMeasuredWidth() - thumbWidth;
                    final int max = seekBar.getMax();

                    // This shadows the field. It is pixels per progress point, while
                    // SliderView.this.stepSize is the value per point.
                    final double stepSize = width / (double) max;
                    final double incrementCount = resolution / SliderView.this.stepSize;

                    notchLayer.setPadding(thumbWidthHalf, 0, thumbWidthHalf, 0);

                    // Tint the notches possibly
                    final Integer notchColor = ThemeResources.ColorBuilder.
                        create(getContext()).withDefaultRes(ColorRes.sliderNotchColor).getColor();

                    // Draw notches for each progress point
                    for (int i = 0; i <= max; i++) {
                        final View notchView = new View(getContext());
                        if (notchColor != null) {
                            notchView.setBackgroundColor(notchColor);
                        }
                        // A tall notch marks every progress point that lands on a resolution
                        // quantum. For example, 0.25 / 0.05 = 5 puts one on every fifth point. If
                        // incrementCount is not a whole number, only point 0 matches.
                        final int notchHeight = i % incrementCount == 0 ? notchHeightMaj : notchHeightMin;

                        RelativeLayout.LayoutParams notchLayout = new RelativeLayout.LayoutParams(
                            notchHeightMin,
                            notchHeight);

                        // The side notches have to move to the mid-point
                        final int thumbOffset = (i == 0 ?
                            thumbWidthHalf :
                            (i == max ? -thumbWidthHalf : 0));

                        // Notches are spaced evenly over the track width minus the thumb, so they
                        // line up with the thumb centre.
                        notchLayout.setMargins(thumbOffset + (int) (i * stepSize), 0, 0, 0);

                        notchLayer.addView(notchView, notchLayout);
                    }

                    // Draw the labels
                    int rightMost = -1;
                    for (int i = 0; i <= max; i++) {
                        if (i % incrementCount == 0) {
                            final TextView label = new AzimovTextView(getContext());

                            if (notchColor != null) {
                                label.setTextColor(notchColor);
                            }
                            label.setTextSize(
                                ThemeResources.getDimenRes("feedback_slider_notches_text_size", ConfigKeys.sliderNotchTextSize));

                            String labelText = null;

                            if (useChoiceLabels) {
                                // Get the choice label
                                final double val = positionToValue(i);
                                // Only quanta whose snapped value has a choice label get text. The
                                // others are skipped.
                                labelText = choiceLabels.get((int) val);
                            }
                            else {
                                labelText = String.valueOf(minValue + i * SliderView.this.stepSize);
                            }
                            if (labelText != null) {
                                label.setText(labelText);

                                final float labelWidth = label.getPaint().measureText(labelText);
                                final RelativeLayout.LayoutParams labelLayout = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);

                                final int labelX;
                                if (i == max) {
                                    // The last label is right-aligned to its notch so it stays
                                    // inside the track.
                                    labelX = (int) (thumbWidthHalf + i * stepSize - labelWidth);
                                }
                                // Do not allow the left most item to get cut off
                                else if (i <= 0) {
                                    labelX = 0;
                                }
                                else {
                                    // Offset half view width on either side
                                    labelX = (int) (thumbWidthHalf + i * stepSize -
                                        labelWidth / 2.0f);
                                }

                                // Skip labels that would overlap the previous one
                                if (labelX > rightMost) {
                                    labelLayout.setMargins(labelX, 0, 0, 0);
                                    labelLayer.addView(label, labelLayout);
                                    // Remembers the right edge of the last placed label so that
                                    // labels which would overlap are dropped rather than drawn.
                                    rightMost = (int) (labelX + labelWidth);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void bind(
        final FeedbackQuestion feedbackQuestion,
        final FeedbackAnswer answer,
        final JSONArray answers) {
        super.bind(feedbackQuestion, answer, answers);

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(LayoutRes.feedbackSlider, this);

        // Setup the slider view
        valueLabel = (TextView) findViewById(ResourceIds.sliderValue);
        seekBar = (SeekBar) findViewById(ResourceIds.sliderBar);

        // Read the question options
        final JSONObject optionsJson = feedbackQuestion.getOptionsJson();

        // Update the minimum value if configured
        final int optMin = optionsJson.optInt("min");
        if (optMin > 0) {
            minValue = optMin;
        }

        // Update the maximum value if configured
        final int optMax = optionsJson.optInt("max");
        if (optMax > 0) {
            maxValue = optMax;
        }

        // A time_range of 1 replaces any min/max with a range based on the event duration. It only
        // applies if setEvent ran before bind.
        final Integer optTimeRangeMode = Integer.valueOf(optionsJson.optInt("time_range"));

        // Compute the range from the event duration
        if (optTimeRangeMode == 1 && event != null) {
            final long eventDuration = event.getDurationMillis();
            final int minutesInDuration = (int) TimeUnit.MILLISECONDS.toMinutes(eventDuration);
            final int minutesInHour = 60;
            // With resolution 0.25, this is 15 minutes per quantum. A 90-minute event gives 6
            // quanta of 5 steps each, so maxValue is 30. At least one quantum is always kept.
            final double optResolution = optionsJson.optDouble("resolution");
            final double rangeResolution = Double.isNaN(optResolution) ? resolution : optResolution;
            final int stepsInHour = (int) ((double) minutesInHour * rangeResolution);
            final int stepsInDuration = minutesInDuration / stepsInHour;
            final int stepCount = (int) (rangeResolution / stepSize);
            final int totalSteps = (int) Math.max(1.0 * rangeResolution / stepSize, stepsInDuration * stepCount);
            final double maximumStepCount = totalSteps;

            maxValue = maximumStepCount;
            minValue = 0;
        }

        final JSONArray choices = optionsJson.optJSONArray("choices");
        for (int i = 0; choices != null && i < choices.length(); i++) {
            final JSONObject jsonChoice = choices.optJSONObject(i);
            final String choiceLabel = jsonChoice.optString("name");
            final String choiceKey = jsonChoice.optString("key");
            // Keys are offset by minValue, so choice i lines up with the value minValue + i.
            final int choiceIndex = (int) (i + minValue);

            choiceLabels.put(choiceIndex, choiceLabel);
            choiceKeys.put(choiceIndex, choiceKey);
        }

        // If enabling choice labels then set the stepSize and resolution to both be one
        if (choices != null) {
            // Labels are used only if every choice has an entry. Keys are checked on their own
            // terms, so keys can be used without labels.
            if (choiceLabels.size() > 0 && choiceLabels.size() == choices.length()) {
                this.useChoiceLabels = true;
                this.stepSize = 1.0;
                this.resolution = 1.0;
            }

            this.useChoiceKeys = choiceKeys.size() > 0 && choiceKeys.size() == choices.length();
        }

        // Maximum value resolution; defaults to 0.25 - can be any value
        if (!Double.isNaN(optionsJson.optDouble("resolution"))) {
            resolution = optionsJson.optDouble("resolution");
        }

        updateLabel(valueLabel, minValue);
        // Must come after min/max are final. A reversed range gives a negative max.
        seekBar.setMax((int) (maxValue - minValue));

        // Recover answer
        String answArray = JsonArrays.optFirstString(answers);

        // Recover choice keys from the answers
        if (!TextUtils.isEmpty(answArray)) {

            // Apply the value
            if (useChoiceKeys) {
                // A stored answer that is a choice key is turned back into its numeric index
                // before the slider is placed. Unmatched keys are parsed as numbers as they are.
                for (int i = 0; i < choiceKeys.size(); i++) {
                    final String keyValue = choiceKeys.valueAt(i);
                    if (answArray.equals(keyValue)) {
                        answArray = Integer.toString(choiceKeys.keyAt(i));
                        break;
                    }
                }
            }

            applyValueText(seekBar, valueLabel, answArray, stepSize);
        }
        else {
            // The minimum value should also be the computed initial value here
            final double computedValue = positionToValue(0);

            // Now change it from an index into the actual set value
            final String val = useChoiceKeys ? choiceKeys.get((int) computedValue) : Double.toString(computedValue);
            JSONArray answersArray = new JSONArray();
            answersArray.put(val);
            answer.setAnswers(answersArray);
            answer.save();
        }

        // Define the listener
        final AzimovLinearLayout questionLayout = (AzimovLinearLayout) findViewById(ResourceIds.questionLayout);
        questionLayout.setOnSizeChangedListener(this);

        // Define the change listener
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            /**
             * Update the value label
             *
             * @param progress progress level for the update
             */
            private void updateValueLabel(final int progress) {
                // Compute the new value based on the progress
                double newValue = minValue;
                if (useChoiceLabels) {
                    // With choice labels, the value snaps. Otherwise it is progress * stepSize +
                    // minValue, computed in BigDecimal to avoid binary drift such as
                    // 0.15000000000000002.
                    newValue = positionToValue(progress);
                }
                else {
                    final BigDecimal stepSizeBD = BigDecimal.valueOf(stepSize);
                    final BigDecimal startBD = BigDecimal.valueOf(progress);
                    newValue = startBD.multiply(stepSizeBD).doubleValue() + minValue;
                }

                updateLabel(valueLabel, newValue);
            }

            @Override
            public void onProgressChanged(
                SeekBar seekBar,
                final int progress,
                boolean fromUser) {
                updateValueLabel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SliderView.this.setSubmitted(false);

                final int progress = seekBar.getProgress();
                // The answer stored on release is the snapped value, and applyValueText moves the
                // thumb onto that quantum.
                final double computedValue = positionToValue(progress);

                final String val = !useChoiceKeys ? Double.toString(computedValue) : choiceKeys.get((int) computedValue);

                // Update the value label and seekbar progress
                applyValueText(seekBar, valueLabel, String.valueOf(computedValue), stepSize);

                // Update the question answer
                JSONArray answersArray = new JSONArray();
                answersArray.put(val);
                SliderView.this.answers.setAnswers(answersArray);
                SliderView.this.answers.save();

                // Notify listeners
                notifyListeners(true, SliderView.this.answers.getAnswers());
            }
        });
    }

    @Override
    public boolean isAnswered() {
        // Progress is never below 0, so this is always true once bound.
        return seekBar.getProgress() > -1;
    }

    /**
     * Set the event
     *
     * @param event the event to set
     */
    public void setEvent(final Event event) {
        this.event = event;
    }
}
