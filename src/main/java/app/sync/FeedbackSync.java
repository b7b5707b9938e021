/*
 * Sends locally stored, unsynced feedback answers to the feedback_sync endpoint as JSON, then
 * handles the reply on a background executor. Handling the reply marks the sent rows as synced and
 * saves every answer the server returns in one database transaction. It then posts bus events and
 * calls the callback on the UI thread. When the endpoint is disabled, the callback gets true at
 * once and no request is made. The sent row keys travel from sync() to the reply handler in a list
 * captured by the handler lambda.
 */
package app.sync;

import android.database.Cursor;
import android.text.TextUtils;

import app.engagement.EventDataTable;
import app.engagement.EventFavorites;
import app.engagement.FeedbackAnswer;
import app.engagement.FeedbackStore;
import app.config.AppConfig;
import app.ui.details.BooleanCallback;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.DateUtil;
import app.util.ModelHelper;

import app.api.ApiEndpoint;
import app.bus.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSync {
	/**
	 * Created on the first getInstance() call and returned on every later call.
	 */
	protected static FeedbackSync instance = null;

	protected List<FeedbackAnswer> listeners;

	/**
	 * Changed only through setSyncing; sync() itself neither reads nor sets it.
	 */
	protected boolean syncing;

	protected FeedbackSync() {
	}

	public static FeedbackSync getInstance() {
		if (instance == null) {
			instance = new FeedbackSync();
		}

		return instance;
	}

	/**
	 * Holds outcome of parsing feedback JSON and persisting rows in a background transaction.
	 * {@code hasNoQuestion} means at least one row had {@code question_id == -1}.
	 */
	private static class SyncState {
		boolean success;
		/**
		 * Set only after every returned row has been handled and flushFeedback has returned, just
		 * before the commit.
		 */
		boolean transactionDone;
		boolean hasNoQuestion;
	}

	/**
	 * FeedbackStrings is posted only after a completed transaction, and FeedbackSql only when some
	 * saved row had question_id -1. The callback comes last. For example, if all rows parse and
	 * one has question_id -1, both events are posted, then the callback gets true.
	 */
	private static void postResult(SyncState state, BooleanCallback l) {
		if (state.transactionDone)
			EventBus.post(new FeedbackStore.FeedbackStrings());
		if (state.hasNoQuestion)
			EventBus.post(new FeedbackStore.FeedbackSql());
		if (l != null) {
			l.onResult(state.success);
		}
	}

	private void applyFeedback(boolean success, JSONObject root, List FAcache, JSONObject postBody, BooleanCallback l) {
		SyncState state = new SyncState();
		// A failed request or a null body reports false at once, with no events and nothing marked
		// synced.
		state.success = success && root != null;
		if (!state.success) {
			AppUtil.runOnUiThread(() -> postResult(state, l));
			return;
		}

		// Runs before the reply's array is read, so the sent keys are marked synced even when the
		// reply has no "feedback" array or some returned rows fail to parse.
		for (FeedbackStore.FeedbackKey fKey : (List<FeedbackStore.FeedbackKey>) FAcache) {
			FeedbackStore.markSynced(fKey);
		}

		// Reads the "feedback" array from the server
		// response.
		JSONArray array = root.optJSONArray("feedback");
		// With no array, the result stays successful and no event is posted.
		if (array == null) {
			AppUtil.runOnUiThread(() -> postResult(state, l));
			return;
		}

		// Store all returned answers in one transaction.
		SQLiteDatabase db = EventDataTable.openDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject obj = array.getJSONObject(i);
					String objectId = obj.getString("object_id");
					long questionId = obj.getLong("question_id");
					long questionSetId = obj.getLong("question_set_id");
					String timestamp = obj.getString("timestamp");
					String typeStr = obj.getString("type");
					typeStr = ModelHelper.toShortName(typeStr);
					JSONArray values;
					// "values" may arrive as a JSON array or as a string holding one. For example,
					// "values":"[1,2]" fails getJSONArray, and the string is then parsed into
					// [1,2].
					try {
						values = obj.getJSONArray("values");
					} catch (JSONException ex) {
						String sval = obj.getString("values");
						values = new JSONArray(sval);
					}
					FeedbackStore.saveAnswer(objectId, typeStr, questionId, questionSetId, values, timestamp, true);
					if (questionId == -1) {
						state.hasNoQuestion = true;
					}
				} catch (JSONException ex) {
					// A bad row is logged and makes the overall result false, but the loop goes on
					// and the other rows are still committed.
					AppLog.debugWithError("FeedbackSyncApi", "sync", ex);
					state.success = false;
				}
			}

			flushFeedback();
			state.transactionDone = true;
			db.setTransactionSuccessful();
		} finally {
			// If an exception escapes before setTransactionSuccessful, this rolls every saved row
			// back, and postResult is never reached.
			db.endTransaction();
		}

		AppUtil.runOnUiThread(() -> postResult(state, l));
	}

	/**
	 * Persists synced feedback on the background executor.
	 */
	private void dispatchSyncResponse(List FAcache, JSONObject postBody, BooleanCallback l, boolean responseSuccess, ApiRequest r, JSONObject root) {
		BackgroundExecutor.getInstance().execute(() -> applyFeedback(responseSuccess, root, FAcache, postBody, l));
	}

	public void flushFeedback() {
		clearSentFeedback();
	}

	/**
	 * Takes each configured id of 1 or more that has no feedback stored under type "e", and sets
	 * that favorite's feedback state to true. Null ids and ids below 1 are skipped.
	 */
	public void clearSentFeedback() {
		List<Long> injectedNulls = AppConfig.getInjectedFeedbackFavoriteIds();
		for (int i = 0; i < injectedNulls.size(); i++) {
			Long lNull = injectedNulls.get(i);
			if (lNull != null && lNull >= 1) {
				if (FeedbackStore.existsForEvent(lNull, "e")) {
				} else {
					EventFavorites.updateFeedbackState(lNull, true);
				}
			}
		}
	}

	public boolean isSyncing() {
		return syncing;
	}

	public boolean canSync() {
		// The endpoint's enabled flag is passed in, and AppConfig decides the final answer from
		// it.
		return AppConfig.isFeedbackAutoSyncEnabled(isFeatureEnabled());
	}

	public boolean isFeatureEnabled() {
		return ApiEndpoint.feedback_sync.isEnabled();
	}

	public void setListeners(List<FeedbackAnswer> listeners) {
		this.listeners = listeners;
	}

	public void setSyncing(boolean syncing) {
		this.syncing = syncing;
	}

	public void sync(BooleanCallback l) {
		if (!isFeatureEnabled()) {
			if (l != null) {
				l.onResult(Boolean.TRUE);
			}
			return;
		}
		boolean shouldContain = false;
		JSONObject root = new JSONObject();
		JSONArray FAArray = new JSONArray();
		List FAcache = new ArrayList();
		try {
			// Each unsynced row gives one JSON object and one key in FAcache. The key is added
			// before the object is filled in.
			try (Cursor cursor = FeedbackStore.queryUnsynced()) {
				while (cursor.moveToNext()) {
					shouldContain = true;
					try {
						JSONObject object = new JSONObject();
						String FEventId = cursor.getString(cursor.getColumnIndexOrThrow("event_Serial"));
						String FType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
						long questionId = cursor.getLong(cursor.getColumnIndexOrThrow("question_serial"));
						long setId = cursor.getLong(cursor.getColumnIndexOrThrow("set_id"));
						FAcache.add(new FeedbackStore.FeedbackKey(FEventId, FType, setId, questionId));
						object.put("object_id", FEventId);
						object.put("type", FType);
						// Both ids are sent as strings, not as numbers.
						object.put("question_set_id", String.valueOf(setId));
						object.put("question_id", String.valueOf(questionId));
						String tsStr = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
						// An empty or "0" stored timestamp is replaced by the current time. Any
						// other value is read as UTC and sent in ISO-8601 form.
						if (!TextUtils.isEmpty(tsStr) && !TextUtils.equals(tsStr, "0")) {
							object.put("timestamp", DateUtil.DateValue.parseUtc(tsStr).toIso8601String());
						} else {
							object.put("timestamp", DateUtil.DateValue.now().toIso8601String());
						}

						String FAnswer = cursor.getString(cursor.getColumnIndexOrThrow("ANSWER"));
						// An empty stored answer is sent as an empty array. Any other answer must
						// parse as a JSON array, or the row is skipped by the catch below.
						if (TextUtils.isEmpty(FAnswer)) {
							object.put("values", new JSONArray());
						} else {
							object.put("values", new JSONArray(FAnswer));
						}
						FAArray.put(object);
					} catch (JSONException jsonException) {
						AppLog.verboseWithError("FeedbackSyncApi", "JSON invalid", jsonException);
						// A row that fails still counts as content, so the request carries a JSON
						// body built from the rows that did succeed.
						shouldContain = true;
					} catch (Exception ex) {
						AppLog.verbose("FeedbackSyncApi", "Error in sync");
						shouldContain = true;
					}
				}
				root.put("feedback", FAArray);
			}
		} catch (JSONException jex) {
			AppLog.verboseWithError("FeedbackSyncApi", "JSON invalid", jex);
		}

		ApiRequest.ObjectResultHandler handler = (success, r, responseRoot) -> dispatchSyncResponse(FAcache, root, l, success, r, responseRoot);
		ApiRequest r = AuthApiRequest.create(ApiEndpoint.feedback_sync);
		// With no unsynced rows, the request goes out as a GET with no body. Otherwise the built
		// root is attached as JSON.
		if (shouldContain == false) {
			r.get();
		} else {
			r.withJsonObject(root);
		}

		r.withCacheKey("FeedbackSyncApi_sync_version").withObjectHandler(handler).enqueue();
	}

	public static class SyncRequest {
	}

	/**
	 * These fixed answers report the object as always available, never busy and never cancelled.
	 * The retry and error hooks do nothing.
	 */
	public boolean isAvailable() {
		return true;
	}

	public boolean isBusy() {
		return false;
	}

	public void onRetryDelay(long millis) {
	}

	public void onError(String message) {
	}

	public boolean isCancelled() {
		return false;
	}
}
