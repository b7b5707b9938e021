/*
 * Stores the user's tags and their enabled state in the sync_tags table of the user database,
 * along with whether each tag has been synced. saveTag writes a tag and marks it unsynced;
 * markSynced later flags a batch of serials as synced; loadTags returns every stored tag.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import app.engagement.UserDatabaseManager;
import app.events.EventTag;
import app.ui.details.NamedItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SyncTagStore {

  private SQLiteDatabase openDatabase() {
    return UserDatabaseManager.getInstance().getDatabase();
  }

  public Collection<NamedItem> loadTags() {
    SQLiteDatabase db = openDatabase();

    // Column 0 is active and column 1 is serial, so a tag is enabled only when active is exactly
    // 1.
    Cursor result = db.query("sync_tags", new String[]{"active", "serial"}, null, null, null, null, null);
    
    List<NamedItem> tags = new ArrayList<NamedItem>();
    
    while (result.moveToNext()) {
      NamedItem tag = new EventTag(result.getString(1));
      tag.setEnabled(result.getInt(0)==1);
      tags.add(tag);
    }
    result.close();
    return tags;
  }

  /**
   * The csv text is placed directly inside the IN clause, so it must already be a valid
   * comma-separated list of serials.
   */
  public void markSynced(String csv) {
    ContentValues cv=new ContentValues();
    cv.put("synced", 1);
    SQLiteDatabase db = openDatabase();
    db.update("sync_tags", cv, "serial in ("+csv+")", null);
  }

  /**
   * Each save resets synced to 0, and when the insert conflicts with an existing row,
   * CONFLICT_REPLACE overwrites that row.
   */
  public void saveTag(NamedItem tag) {
    ContentValues cv=new ContentValues();
    cv.put("active", tag.isEnabled());
    cv.put("serial", tag.getValue());
    cv.put("synced", 0);

    SQLiteDatabase db = openDatabase();
    db.insertWithOnConflict("sync_tags", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
  }
}
