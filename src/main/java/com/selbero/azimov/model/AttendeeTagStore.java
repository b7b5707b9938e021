package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.Controller;

import app.database.attendee.AttendeeDatabaseHolder;
import app.events.EventTag;
import app.sync.AttendeeApi;
import app.ui.details.NamedItem;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads attendee tag links from the attendee database and stores the current user's own tags
 * through SyncTagStore.
 */
public class AttendeeTagStore {

  public SqlCursorLoader createTagLinksLoader(NamedItem tag) {
    Context ctx = Controller.getAppContext();
    SQLiteDatabase attendeeDatabase = AttendeeDatabaseHolder.getCurrentDatabase();
    // With no attendee database an empty loader is returned.
    if (attendeeDatabase == null) {
      return SqlCursorLoader.createEmpty(ctx);
    }
    SqlQuery tagQuery = new SqlQuery();
    tagQuery.append2("SELECT attendee FROM attendee_tag_links WHERE tag = ?");
    // The tag value is bound as a string argument, whatever its type.
    tagQuery.addArg("" + tag.getValue());
    return new SqlCursorLoader(ctx, tagQuery, attendeeDatabase);
  }

  /**
   * Returns the tags of the attendee with this barcode: local tags when it is the current user,
   * plus linked tags from the attendee database.
   */
  public Collection<NamedItem> findTagsOfAttendee(String barcode) {
    // A set, so a tag found both locally and in the link table appears once only if NamedItem
    // equality matches them.
    Set<NamedItem> tags = new HashSet<NamedItem>();
    addCurrentUserTags(barcode, tags);
    SQLiteDatabase attendeeDatabase = AttendeeDatabaseHolder.getCurrentDatabase();
    if (attendeeDatabase != null) {
      // query link table for tags
      try (Cursor cursor = attendeeDatabase.query("attendee_tag_links",
              new String[]{"tag"},
              "attendee = ? ", new String[]{barcode}, null, null, null)) {
        while (cursor.moveToNext()) {
          NamedItem tag = new EventTag(cursor.getString(0));
          tag.setEnabled(true);
          tags.add(tag);
        }
      }
    }
    return tags;
  }

  protected void addCurrentUserTags(String barcode, Set<NamedItem> tags) {
    // add local tags for the current user
    long myBarcode = AttendeeApi.getInstance().getUserId();
    // Compares as strings, so the barcode must be the decimal form of the user id, with no
    // padding, to match.
    if (barcode.equals(Long.toString(myBarcode))) {
      SyncTagStore syncTagStore = new SyncTagStore();
      tags.addAll(syncTagStore.loadTags());
    }
  }

  public void saveTags(Collection<NamedItem> selectedTags) {
    SyncTagStore syncTagStore = new SyncTagStore();
    for (NamedItem tag : selectedTags) {
      syncTagStore.saveTag(tag);
    }
  }
}
