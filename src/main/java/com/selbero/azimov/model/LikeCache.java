/*
 * Keeps the user's own likes in memory, backed by the user_likes table, and stores other
 * attendees' likes in social_likes. setLike updates both sets, notifies the message store and
 * writes an unsynced row. getUnsyncedLikes lists those rows for sending, and markSynced flags one
 * row as sent and drops it from activeLikes. The singleton reads user_likes once, on the first
 * getInstance, and from then on relies on this class's own updates to keep the sets current.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import app.engagement.UserDatabaseManager;
import app.social.db.MessageStore;
import androidx.core.util.Pair;
import app.sync.AttendeeApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Class for caching likes
 */
public class LikeCache {
  private static LikeCache instance;

  /**
   * Uuids whose last stored or set value is a like.
   */
  private Set<String> knownLikes = new HashSet<String>();
  /**
   * Uuids with a change not yet marked synced, whether that change is a like or an unlike.
   */
  private Set<String> activeLikes = new CopyOnWriteArraySet<String>();

  /**
   * Loads every stored like once. knownLikes gets the uuids whose value is 1, while activeLikes gets
   * only the rows whose synced flag is 0, the changes not yet sent.
   */
  private LikeCache() {
    Cursor cursor = getDatabase().query("user_likes",
        new String[] { "message_uuid", "value", "synced" }, null, null, null, null, null);
    String likeUuid;
    boolean updated;
    while (cursor.moveToNext()) {
      likeUuid = cursor.getString(0);
      updated = cursor.getInt(2) == 0;
      if (cursor.getInt(1) == 1) {
        knownLikes.add(likeUuid);
      }
      if (updated) {
        activeLikes.add(likeUuid);
      }
    }
    cursor.close();
  }

  /**
   * The first call builds the instance and runs the table scan in the constructor.
   */
  public static LikeCache getInstance() {
    if (instance == null) {
      instance = new LikeCache();
    }
    return instance;
  }

  public SQLiteDatabase getDatabase() {
    return UserDatabaseManager.getInstance().getDatabase();
  }

  /**
   * Returns every stored attendee like for the message in cursor order; an unknown uuid gives an
   * empty list.
   */
  public List<Message2.AttendeeLike> getAttendeeLikes(String remoteUID) {
    Cursor cursor = getDatabase().query("social_likes", new String[] { "attendee_uuid", "user_name" }, "message_uuid = ?",
        new String[] { remoteUID }, null, null, null);
    List<Message2.AttendeeLike> attendeeLikes = new ArrayList<Message2.AttendeeLike>();
    while (cursor.moveToNext()) {
      Message2.AttendeeLike like = new Message2.AttendeeLike();
      like.userName = cursor.getString(1);
      like.attendeeId = cursor.getLong(0);
      attendeeLikes.add(like);
    }
    cursor.close();

    return attendeeLikes;
  }

  /**
   * Likes that have a unsynced status flag
   */
  public List<Pair<String, Boolean>> getUnsyncedLikes() {
    // Each pair holds the message uuid and true when the pending value is a like.
    Cursor cursor = getDatabase().query("user_likes",
        new String[] { "message_uuid", "value" }, "synced = ?", new String[] { "0" }, null, null, null);
    String likeUuid;
    boolean isLike;
    List<Pair<String, Boolean>> result = new ArrayList<Pair<String, Boolean>>();
    while (cursor.moveToNext()) {
      likeUuid = cursor.getString(0);
      isLike = cursor.getInt(1) == 1;
      result.add(new Pair<String, Boolean>(likeUuid, isLike));
    }
    cursor.close();

    return result;
  }

  /**
   * True while a change for the uuid is waiting to sync, for an unlike as well as a like.
   */
  public boolean isLiked(String uuid) {
    return activeLikes.contains(uuid);
  }

  public boolean hasLikeRecord(String uuid) {
    return knownLikes.contains(uuid);
  }

  /**
   * Once synced, isLiked turns false for the uuid, while hasLikeRecord keeps reporting the stored
   * value.
   */
  public void markSynced(String uuid) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("synced", 1);
    getDatabase().update("user_likes", contentValues, "message_uuid = ?", new String[] { uuid });
    activeLikes.remove(uuid);
  }

  /**
   * The user id is turned into a string to match the stored attendee_uuid.
   */
  public void removeMyLike(String uuid) {
    getDatabase().delete("social_likes", "message_uuid = ? AND attendee_uuid = ? ",
        new String[] { uuid, "" + AttendeeApi.getInstance().getUserId() });
  }

  /**
   * Save / Replace an attendee's liked status
   */
  public void saveAttendeeLikes(List<Message2.AttendeeLike> likesList, String msgUid) {
    // Replaces the message's whole attendee list: its rows are deleted first, then only entries
    // with shouldSync set are inserted, reusing one ContentValues that is cleared each time.
    getDatabase().delete("social_likes", "message_uuid = ? ", new String[] { msgUid });
    ContentValues contentValues = new ContentValues();

    for (int i = 0; i < likesList.size(); i++) {
      contentValues.clear();
      Message2.AttendeeLike like = likesList.get(i);
      if (like.shouldSync == true) {
        contentValues.put("attendee_uuid", like.attendeeId);
        contentValues.put("message_uuid", msgUid);
        contentValues.put("user_name", like.userName);

        getDatabase().insertWithOnConflict("social_likes", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
      }
    }
  }

  /**
   * Set the like state of the given UUID
   * 
   * @param uuid The UUID message to set [un]liked
   * @param like Whether or not to like it
   */
  public void setLike(String uuid, boolean like) {
    // The uuid is marked pending for both like and unlike, so isLiked stays true until markSynced.
    activeLikes.add(uuid);

    if (like) {
      knownLikes.add(uuid);
    } else {
      knownLikes.remove(uuid);
    }

    MessageStore.create().notifyChanged();

    ContentValues values = new ContentValues();
    values.put("message_uuid", uuid);
    values.put("value", like ? 1 : 0);
    values.put("synced", 0);
    // The row is stored with synced 0, so getUnsyncedLikes picks it up; CONFLICT_REPLACE
    // overwrites any row that clashes with it on a unique key.
    getDatabase().insertWithOnConflict("user_likes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }

}
