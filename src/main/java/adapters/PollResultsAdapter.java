/*
 * Binds poll rows from a cursor by turning each row into a LivePoll, then fills the title and info
 * line and, depending on showResults, either a compact list row or a full view. In the full view,
 * an unanswered open poll shows selectable options with a submit button. An answered or closed
 * poll instead shows a bar chart of result percentages, plus disabled options with the user's
 * picks checked. Submitting collects the checked option indices and reports them with the poll id
 * through OnVoteListener. The view itself only swaps the submit button for the vote info.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.selbero.azimov.builders.RelativeTimeFormatter;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.AzimovCheckBox;
import com.selbero.azimov.view.AzimovRegisteredTextView;
import com.selbero.azimov.view.ViewCache;

import app.config.AppConfig;
import app.engagement.LivePoll;
import app.res2.LayoutRes;
import res.PluralsRes;
import app.res2.ResIdsFirst;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.util.AppUtil;
import app.util.ViewUtil;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PollResultsAdapter extends RowAdapter {

    /**
     * Receives the poll id and the zero-based option indices in display order. A single-choice
     * poll sends one index.
     */
    public interface OnVoteListener {
        void onAnswersSelected(int pollId, List<Integer> answers);
    }

    private boolean showResults;
    private final OnVoteListener voteListener;

    public PollResultsAdapter(Context context, boolean showResults, OnVoteListener voteListener) {
        super(context, null, null);
        this.voteListener = voteListener;
        this.showResults = showResults;
    }


    /**
     * Multi-answer polls get checkboxes and other polls get AzimovRegisteredTextView buttons. A
     * divider goes before the first option and after each option, so three options give seven
     * children: divider, A, divider, B, divider, C, divider.
     */
    private CompoundButton addOptionButton(Context context, LivePoll poll, RadioGroup group, List<String> options, int i) {
        CompoundButton button = poll.isMulti() ? new AzimovCheckBox(context) : new AzimovRegisteredTextView(context);
        int p = AppUtil.dpToPx(8);
        button.setPadding(0, p, 0, p);
        button.setText(options.get(i));
        ThemeResources.ColorBuilder color = ThemeResources.ColorBuilder.create(context).withDefaultRes(ResIdsFirst.pollOptionText);
        Integer toColor = color.getColor();
        if (toColor != null)
            button.setTextColor(toColor);
        if (i == 0)
            group.addView(ViewUtil.inflateDivider(context, false));
        group.addView(button);
        group.addView(ViewUtil.inflateDivider(context, false));
        return button;
    }

    /**
     * Counts only CompoundButton children, so dividers don't shift the indices: with B checked in
     * divider, A, divider, B, divider, the answer is [1]. Single-choice polls stop at the first
     * checked option. With nothing checked nothing happens and the submit button stays.
     */
    private void onSubmitVote(RadioGroup group, LivePoll poll, Button button, TextView info, View v) {
        List<Integer> answer = new ArrayList<>();
        if (group != null) {
            answer = new ArrayList<>(group.getChildCount());
            int optionIndex = 0;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof CompoundButton) {
                    CompoundButton optionButton = (CompoundButton) child;
                    if (optionButton.isChecked()) {
                        answer.add(optionIndex); // 0, 1, 2 (2 stands for "C")
                        if (!poll.isMulti())
                            break;
                    }
                    optionIndex++;
                }
            }
        }
        if (!answer.isEmpty()) {
            button.setVisibility(View.GONE);
            if (info != null)
                info.setVisibility(View.VISIBLE);
            voteListener.onAnswersSelected(poll.getPollId(), answer);
        }
    }

    /**
     * Rounds to a whole number in the default locale, so 37.5 becomes "38 %".
     */
    private static String formatPercent(float x) {
        return String.format(Locale.getDefault(), "%.0f %%", x);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // bind details
        List<String> list = new ArrayList<>(1);
        // Only the "header" key is passed to the details section above the row.
        list.add("header");
        bindDetailsSection(context, view, cursor, list, null, null);

        LivePoll poll = new LivePoll(cursor);
        bindTag(view, poll.getPollId());

        ViewCache cache = getViewHolder(view);

        TextView question = (TextView) cache.getView(ResourceIds.title);
        if (question != null) {
            question.setText(poll.getQuestion());
            // The list row clips the question to three lines, while the full view shows all of it.
            if (!showResults) {
                question.setMaxLines(3);
            } else {
                question.setMaxLines(Integer.MAX_VALUE);
            }
        }

        TextView info = (TextView) cache.getView(ResourceIds.subtitle);
        if (info != null) {
            // Joins the optional group position, the optional vote count and the close time text
            // with en dashes. The leading icon shows whether answers were already sent.
            String s = "";
            Integer groupPosition = poll.getGroupPosition();
            if (groupPosition != null)
                s += context.getString(StringRes.pollNumber, String.valueOf(groupPosition)) + " \u2013 ";
            int count = poll.getUserCount();
            if (AppConfig.isPollVotesCountShown()) {
                s += context.getResources().getQuantityString(PluralsRes.votes, count, count) + " \u2013 ";
            }
            s += getCloseTimeText(poll);
            info.setText(s);
            ThemeResources.DrawableBuilder icon = ThemeResources.DrawableBuilder.create(context).withResource(poll.isAnswersSent() ? ResIdsSecond.pollAnswered : ResIdsSecond.pollOpen);
            info.setCompoundDrawablesWithIntrinsicBounds(icon.build(), null, null, null);
            info.setCompoundDrawablePadding(AppUtil.dpToPx(5));
        }

        View options = cache.getView(ResourceIds.rowArrow);
        View separator = cache.getView(ResourceIds.rowContainer);

        if (showResults) {
            // An answered or closed poll shows results; otherwise the user can still vote.
            boolean showChart = poll.isAnswersSent() || poll.isClosed();

            if (showChart)
                bindResultsChart(context, poll, cache);
            else
                bindOptions(context, poll, cache);

            ViewUtil.setVisibilityIfPresent(options, View.GONE);
            if (separator != null)
                separator.setClickable(false);

        } else {
            // In list mode the chart, p-value, options, submit and vote info views are hidden
            // explicitly, because a recycled row may have been bound in full mode before.
            ViewUtil.setVisibilityIfPresent(options, View.VISIBLE);
            if (separator != null)
                separator.setClickable(true);

            ViewUtil.setVisibilityIfPresent(cache.getView(ResourceIds.chart), View.GONE);
            ViewUtil.setVisibilityIfPresent(cache.getView(ResourceIds.pValue), View.GONE);
            ViewUtil.setVisibilityIfPresent(cache.getView(ResourceIds.options), View.GONE);
            ViewUtil.setVisibilityIfPresent(cache.getView(ResourceIds.submit), View.GONE);
            ViewUtil.setVisibilityIfPresent(cache.getView(ResourceIds.voteInfo), View.GONE);
        }

    }

    /**
     * Builds a formatter with a day unit, the poll's close timestamp and the US-locale date
     * pattern given here, and formats it against the current time. The result goes into the closed
     * or the closes string depending on whether the poll is closed.
     */
    public String getCloseTimeText(LivePoll poll) {

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd 'at' h:mm a", Locale.US);

        RelativeTimeFormatter formatter = new RelativeTimeFormatter.Builder()
                .setDateFormat(sdf)
                .setUnit(RelativeTimeFormatter.RelativeUnit.DAYS)
                .setTimestamp(poll.getCloseTime().getTime())
                .build();

        int stringId = poll.isClosed() ? StringRes.pollClosedAt : StringRes.pollClosesAt;
        String time = formatter.format(System.currentTimeMillis());

        String s = context.getString(stringId, time);

        return s;
    }

    public void setShowResults(boolean showResults) {
        this.showResults = showResults;
    }

    // reset all stateful option views, since row views are reused
    // for other rows and could otherwise appear checked

    protected void bindOptions(Context context, LivePoll poll, ViewCache cache) {
        ViewUtil.setVisibilityIfPresent(cache.getView(ResourceIds.chart), View.GONE);
        ViewUtil.setVisibilityIfPresent(cache.getView(ResourceIds.pValue), View.GONE);

        RadioGroup group = (RadioGroup) cache.getView(ResourceIds.options);
        if (group != null) {
            group.setVisibility(View.VISIBLE);
            group.removeAllViews();
            group.clearCheck();
        }

        List<String> options = poll.getOptions();
        for (int i = 0, n = options.size(); i < n; i++) {
            addOptionButton(context, poll, group, options, i);
        }

        Button submit = (Button) cache.getView(ResourceIds.submit);
        TextView info = (TextView) cache.getView(ResourceIds.voteInfo);

        // Non-empty answer ids mean the user already voted, so the vote info replaces the submit
        // button. Otherwise submit is re-enabled and gets a new listener bound to this row's group
        // and poll.
        List<Integer> answerIds = poll.getAnswerIds();
        if (!answerIds.isEmpty()) {
            ViewUtil.setVisibilityIfPresent(submit, View.GONE);
            ViewUtil.setVisibilityIfPresent(info, View.VISIBLE);
        } else {
            ViewUtil.setVisibilityIfPresent(info, View.GONE);
            if (submit != null) {
                submit.setEnabled(true);
                submit.setVisibility(View.VISIBLE);
                submit.setOnClickListener(v -> onSubmitVote(group, poll, submit, info, v));
            }
        }
    }

    protected void bindResultsChart(Context context, LivePoll poll, ViewCache cache) {

        View submit = cache.getView(ResourceIds.submit);
        if (submit != null) submit.setVisibility(View.GONE);

        View info = cache.getView(ResourceIds.voteInfo);
        if (info != null) info.setVisibility(View.GONE);

        // Without a chart view in the layout the method stops here, before the options are
        // rebuilt.
        BarChart barChart = (BarChart) cache.getView(ResourceIds.chart);
        if (barChart == null) return;
        barChart.setVisibility(View.VISIBLE);
        barChart.setDescription(null);

        // x-values

        ArrayList<String> xVals = new ArrayList<>();

        List<String> options = poll.getOptions();
        // One letter label per option, starting at 'A', so three options give A, B, C.
        for (int i = 0, c = 'A'; i < options.size(); i++, c++) {
            xVals.add(Character.toString((char) c)); // "A", "B", "C", etc.
        }

        // y-values (polls)

        ValueFormatter yFormatter = (value) -> formatPercent(value);

        // Each grouped poll becomes its own data set. More than one poll turns on the legend and
        // allows the p-value line.
        List<LivePoll> polls = poll.getGroupedPolls();
        int n = polls.size();
        boolean groupedValue = n > 1;

        // in the first group position, show only this poll once the second poll has started
        Integer groupPosition = poll.getGroupPosition();
        // For the first poll of a group, once the second poll's open time has passed, only the
        // first data set is drawn. The results are then treated as ungrouped, which hides the
        // legend and the p-value.
        if (groupPosition != null && groupPosition == 1 && groupedValue) {
            if (new Date().after(polls.get(1).getOpenTime())) {
                n = 1;
                groupedValue = false;
            }
        }

        // legend only when several polls are compared
        barChart.getLegend().setEnabled(groupedValue);

        // Y axis

        YAxis yAxisLeft = barChart.getAxisLeft();
        YAxis yAxisRight = barChart.getAxisRight();

        yAxisLeft.setValueFormatter(yFormatter);
        yAxisLeft.setDrawGridLines(false);
        // Values are percentages, so the left axis tops out at 100, and the right axis is turned
        // off.
        yAxisLeft.setAxisMaxValue(100f);
        yAxisRight.setEnabled(false);

        ArrayList<BarDataSet> yVals = new ArrayList<>();

        for (int i = 0; i < n; i++) {
            LivePoll item = polls.get(i);
            ArrayList<BarEntry> entries = new ArrayList<>();
            for (int j = 0; j < item.getOptions().size(); j++) {
                // Each bar is the option's result count over the poll's user count, as a rounded
                // percentage: 3 of 8 gives 37.5, drawn as 38. With a user count of 0 and a count
                // of 0, the float division gives NaN and Math.round returns 0.
                float percent = (float) item.getResultIds().get(j) / item.getUserCount() * 100;
                int roundedPercent = Math.round(percent);
                BarEntry entry = new BarEntry(roundedPercent, j);
                entries.add(entry);
            }
            String label = context.getString(StringRes.pollNumber, String.valueOf(i + 1));
            BarDataSet series = new BarDataSet(entries, label);

            // Series colors come from color resources named by series number, so the second series
            // looks up sessionlive_poll_color_code_2. If no such resource exists, the chart's
            // default color stays.
            String resName = "sessionlive_poll_color_code_" + (i + 1);
            int resId = ResourceHelper.getResourceId("color", resName);
            if (resId != 0) {
                ThemeResources.ColorBuilder cb = ThemeResources.ColorBuilder.create(context).withDefaultRes(resId);
                Integer toColor = cb.getColor();
                if (toColor != null)
                    series.setColor(toColor);
            }

            series.setValueFormatter(yFormatter);

            yVals.add(series);
        }

        // add data
        BarData data = new BarData(xVals, yVals);
        barChart.setData(data);

        TextView pValueTextView = (TextView) cache.getView(ResourceIds.pValue);
        if (pValueTextView != null) {
            pValueTextView.setVisibility(View.GONE);

            // The p-value shows only for grouped results, only when enabled in config, and only
            // when the first grouped poll has one.
            if (AppConfig.isPollPValueShown() && groupedValue) {
                String pValue = polls.get(0).getPValue();
                if (!TextUtils.isEmpty(pValue)) {
                    pValueTextView.setVisibility(View.VISIBLE);
                    String s = this.context.getString(StringRes.pollPValue, pValue);
                    pValueTextView.setText(s);
                } else {
                    pValueTextView.setVisibility(View.GONE);
                }
            } else {
                pValueTextView.setVisibility(View.GONE);
            }
        }

        // Options are rebuilt below the chart as disabled buttons prefixed by their letter, such
        // as "B: option text", with the user's own answers checked.
        RadioGroup group = (RadioGroup) cache.getView(ResourceIds.options);
        if (group != null) {
            group.setVisibility(View.VISIBLE);
            group.removeAllViews();
            group.clearCheck();
        }

        for (int i = 0, c = 'A'; i < options.size(); i++, c++) {
            CompoundButton button = addOptionButton(context, poll, group, options, i);
            char label = (char) c;
            String s = label + ": " + button.getText();
            button.setText(s);
            if (poll.getAnswerIds().contains(i))
                button.setChecked(true);
            button.setEnabled(false);
        }

        // animate
        barChart.animateY(600);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return LayoutRes.pollRow;
    }

}
