/*
 * Stores live session polls and the current profile's answers in the SessionLivePolls table, and
 * rebuilds them as LivePoll objects from cursor rows. saveLivePoll writes incoming poll data as an
 * update or an insert keyed on the poll id, and saveAnswers records the chosen answers.
 * unsentAnswersCursor and markAnswersSent let a caller collect answers still flagged
 * answers_sent=0 and then flag them once sent. Every loader projects its columns through
 * getPollColumns, so the constructor can read fixed column indexes. Grouped polls are handled as
 * pairs: the first poll's id equals the group id, and getGroupPartner loads the other poll.
 */
package app.engagement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import app.res2.StringRes;

import app.util.AppUtil;
import app.util.DateUtil;
import app.util.SqlCursorLoader;

/**
 * A live poll of a session.
 */
public class LivePoll extends EventDataTable {
    /**
     * The kind of poll.
     */
    public enum PollType {
        SINGLE, MULTI
    }

    /**
     * A hint to the chart type that should be presented.
     */
    public enum ChartType {
        HORZ,
        VERT
    }

    /**
     * The poll id
     */
    private final int pollId;

    /**
     * A question for the poll
     */
    private final String question;

    /**
     * The interface/logic for selecting answers
     */
    private final PollType type;

    /**
     * Available options to select
     */
    private final List<String> options;

    /**
     * The results
     */
    private final List<Integer> resultIds;

    /**
     * The user count
     */
    private final int userCount;

    /**
     * Answers if selected
     */
    private final List<Integer> answerIds;

    /**
     * true if answers have been sent
     */
    private final boolean answersSent;

    /**
     * The time when the poll closes
     */
    private final Date closeTime;

    /**
     * The time when the poll opens (null = open immediately)
     */
    private final Date openTime;

    /**
     * set if poll is grouped; equal to the poll id for the first poll of the group
     */
    private final Integer groupId;

    /**
     * Value of P as string
     */
    private final String pValue;

    /**
     * Reads columns by position, so the cursor must follow the getPollColumns order: indexes 0 to
     * 9 run from _id to group_id, 10 (chart_type) and 11 (header) are skipped, 12 is pvalue and 13
     * is time_open. The stored type text is upper-cased to match the enum, and valueOf throws
     * IllegalArgumentException for any other value.
     */
    public LivePoll(Cursor cur) {
        pollId = cur.getInt(0);
        question = cur.getString(1);
        type = PollType.valueOf(cur.getString(2).toUpperCase(Locale.ROOT));
        options = AppUtil.parseStringList(cur.getString(3));
        resultIds = AppUtil.parseIntList(cur.getString(4));
        userCount = cur.getInt(5);
        answerIds = AppUtil.parseIntList(cur.getString(6));
        answersSent = cur.getInt(7) == 1;
        closeTime = DateUtil.parseUtcDateTime(cur.getString(8));
        // The isNull check keeps an ungrouped poll's groupId as null rather than a number, which
        // getGroupPosition relies on.
        groupId = cur.isNull(9) ? null : cur.getInt(9);
        pValue = cur.getString(12);
        openTime = DateUtil.parseUtcDateTime(cur.getString(13));
    }

    /**
     * Gets a cursor with the answers
     * @param sessionId the session identifier
     * @return a cursor with columns _id, answers
     */
    public static Cursor unsentAnswersCursor(String sessionId) {
        // Only rows of the current profile and session that hold answers not yet flagged as sent
        // are returned.
        return openDatabase().query("SessionLivePolls",
                new String[]{"_id", "answers"},
                "pid = ? AND session_id = ? AND answers_sent=0" +
                " AND answers IS NOT NULL",
                new String[]{getProfileId(), sessionId}, null, null, null);
    }

    /**
     * The ids are joined into an IN list, e.g. [3, 7] gives "_id IN (3,7)", and the pid condition
     * limits the update to the current profile's rows.
     */
    public static void markAnswersSent(List<Integer> pollsToUpdate) {
        ContentValues update = new ContentValues();
        update.put("answers_sent", 1);
        openDatabase().update("SessionLivePolls", update, "_id IN (" + TextUtils.join(",", pollsToUpdate) + ") AND pid = ?", new String[] {getProfileId()});
    }

    /**
     * Only updates an existing poll row and never inserts one. answers_sent is written only when
     * answersSent is true, so a row already marked as sent is never reset to 0 here.
     */
    public static void saveAnswers(String sessionId, int pollId, JSONArray answers, boolean answersSent) {
        ContentValues answersValues = new ContentValues();
        answersValues.put("answers", answers.toString());
        if (answersSent) {
            answersValues.put("answers_sent", 1);
        }
        openDatabase().update("SessionLivePolls", answersValues,
                "pid = ? AND session_id = ? AND _id=?",
                new String[]{getProfileId(), sessionId, Integer.toString(pollId)});
    }

    /**
     * Each null argument, and a userCount below 0, leaves its column out of the values, so an
     * update keeps what is stored. Times are parsed as ISO 8601 and stored in the UTC format; the
     * literal text "null" for the open or close time counts as absent.
     */
    public static void saveLivePoll(String sessionId, Integer pollId, String question, PollType pollType, String options, String creationTime, String results, int userCount, String openTime, String closedTime, Boolean active, Integer groupId, ChartType chartType, String pValue) {
        ContentValues pollValues = new ContentValues();
        if (question != null) {
            pollValues.put("question", question);
        }
        if (pollType != null) {
            pollValues.put("type", pollType.name().toLowerCase(Locale.ROOT));
        }
        if (options != null) {
            pollValues.put("options", options);
        }
        if (results != null) {
            pollValues.put("results", results);
        }
        if (userCount > -1) {
            pollValues.put("num_users", userCount);
        }

        if(active!=null){
            pollValues.put("active",active);
        }

        if(groupId!=null){
            pollValues.put("group_id",groupId);
        }

        if(pValue!=null){
            pollValues.put("pvalue",pValue);
        }

        if(chartType!=null){
            pollValues.put("chart_type",chartType.name().toLowerCase());
        }

        if (creationTime != null) {
            pollValues.put("timestamp", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(creationTime)));
        }
        if (openTime != null && !openTime.equals("null")) {
            pollValues.put("time_open", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(openTime)));
        }
        if (closedTime != null && !closedTime.equals("null")) {
            pollValues.put("time_close", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(closedTime)));
        }

        // The existence check matches _id alone, while the update below also requires pid and
        // session_id to match the row.
        Cursor existing = openDatabase().query("SessionLivePolls", new String[]{"_id"}, "_id=?",
                new String[]{Integer.toString(pollId)}, null, null, null);
        boolean isUpdate = existing.getCount() > 0;
        existing.close();

        if (isUpdate) {
            openDatabase().update("SessionLivePolls", pollValues,
                    "pid = ? AND session_id = ? AND _id=?",
                    new String[]{getProfileId(), sessionId, Integer.toString(pollId)});
        } else {
            /* insert */
            pollValues.put("_id", pollId);
            pollValues.put("session_id", sessionId);
            pollValues.put("pid", getProfileId());
            openDatabase().insert("SessionLivePolls", null, pollValues);
        }
    }

    /**
     * Returns active polls of the session whose open time has passed or is unset, newest close
     * time first and then by id.
     */
    public static SqlCursorLoader getActivePollsLoader(Context context, String sessionId) {
        String[] projection = getPollColumns(context,true);
        String selection = "pid = ? AND session_id=? AND " +
                "active=1 AND (time_open <= datetime('now') OR " +
                "time_open IS NULL)";
        String[] selectionArgs = {getProfileId(), sessionId};
        return new SqlCursorLoader(context, openDatabase(),
                "SessionLivePolls",
                projection, selection, selectionArgs, "time_close DESC, _id ASC");
    }

    /**
     * Gets poll columns for use in cursor loaders. This gives
     * a consistent view of columns and as a result consistent column indexes
     * as well.
     * @param context a Context for getting labels
     * @param containsActive true if the containing table
     * contains active (it is not redundant)
     * @return an array of strings
     */
    public static String[] getPollColumns(Context context, boolean containsActive) {
        // The two labels are spliced into the SQL inside single quotes as the values of the header
        // column.
        String isOpenLabel = context.getString(StringRes.poll_open_label);
        String isClosedLabel = context.getString(StringRes.poll_closed_label);
        // With containsActive, a CASE expression labels each row closed once time_close is at or
        // before the current database time and open otherwise; without it the header is an empty
        // string.
        String draftExpression = containsActive ? "CASE WHEN time_close <= datetime('now') THEN '"+isClosedLabel+"' ELSE '"+isOpenLabel+"' END": "''";
        // This order fixes the column indexes the LivePoll constructor reads, so any change here
        // must be made there as well.
        return new String[] {"_id", "question", "type", "options",
                "results", "num_users", "answers", "answers_sent",
                "time_close", "group_id", "chart_type", draftExpression+" AS " + "header",
                "pvalue", "time_open"};
    }

    /**
     * Gets the loader for the other polls matching the group id
     */
    public static SqlCursorLoader getGroupPollsLoader(Context context, Integer groupId) {
        String[] projection = getPollColumns(context,false);
        // Selects the group's other polls by leaving out the first poll, whose id equals the group
        // id.
        String selection = "group_id = ? AND _id != ?";
        String[] selectionArgs = {groupId.toString(), groupId.toString()};
        return new SqlCursorLoader(context, openDatabase(),
                "SessionLivePolls",
                projection, selection, selectionArgs, null);
    }

    /**
     * Gets the loader for the poll with the given id
     */
    public static SqlCursorLoader getSinglePollLoader(Context context, Integer pollId) {
        String[] projection = getPollColumns(context,false);
        String selection = "_id = ?";
        String[] selectionArgs = {pollId.toString()};
        return new SqlCursorLoader(context, openDatabase(),
                "SessionLivePolls",
                projection, selection, selectionArgs, null);
    }

    private static String getProfileId() {
        String pid = ProductCore.getInstance().getComponent(AppInfoProvider.class).getAppInfo().getPid();
        pid = TextUtils.isEmpty(pid) ? "" : pid;

        return pid;
    }

    public Date getOpenTime() { return openTime; }

    public int getPollId() { return pollId; }

    public boolean isMulti() {
        return type == PollType.MULTI;
    }

    /**
     * For group id 5, poll 5 is position 1 and queries group_id=5 AND _id!=5, while poll 6 is
     * position 2 and loads _id=5. loadInBackground runs on the calling thread, and only the first
     * row is used.
     */
    public LivePoll getGroupPartner() {
        Context context = Controller.getAppContext();
        Integer pos = getGroupPosition();
        if (pos == null) {
            return null;
        } else {
            SqlCursorLoader loader;
            if (pos==1) {
                loader = getGroupPollsLoader(context, groupId);
            } else {
                loader = getSinglePollLoader(context, groupId);
            }
            Cursor cur = loader.loadInBackground();

            cur.moveToFirst();
            LivePoll result = new LivePoll(cur);

            cur.close();

            return result;
        }
    }

    /**
     * @return list of the answer ids
     */
    public List<Integer> getAnswerIds() {
        return answerIds;
    }

    /**
     * @return the question for this livepoll
     */
    public String getQuestion() {
        return question;
    }

    /**
     * @return The polls grouped with this poll
     */
    public List<LivePoll> getGroupedPolls() {
        // The first poll of a group always comes first in the list, whichever of the pair this
        // poll is.
        Integer posInGroup = getGroupPosition();

        if(posInGroup==null){
            return Collections.singletonList(this);
        } else if(posInGroup==1){
            ArrayList<LivePoll> ret = new ArrayList<LivePoll>(2);
            ret.add(this);
            ret.add(getGroupPartner());
            return ret;
        } else {
            ArrayList<LivePoll> ret = new ArrayList<LivePoll>(2);
            ret.add(getGroupPartner());
            ret.add(this);
            return ret;
        }
    }

    public Integer getGroupPosition() {
        // Returns null when ungrouped, 1 when the group id equals this poll's id, and 2 otherwise.
        return groupId==null ? null : groupId.intValue()==pollId?1:2;
    }

    public List<String> getOptions() {
        return options;
    }

    public List<Integer> getResultIds() {
        return resultIds;
    }

    public int getUserCount() {return userCount;}

    public String getPValue() { return pValue; }

    public Date getCloseTime() {
        return closeTime;
    }

    public boolean isAnswersSent() {
        return answersSent;
    }

    public boolean isClosed() {
        // A poll counts as closed once its close time is earlier than DateUtil.now().
        return closeTime.before(DateUtil.now());
    }
}
