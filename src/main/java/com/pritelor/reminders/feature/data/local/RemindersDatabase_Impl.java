/*
 * Room database implementation for a single reminders table at schema version 1. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops, validates and opens the schema. It forwards
 * lifecycle events to registered callbacks. The string written to room_master_table is also passed
 * to RoomOpenHelper, alongside a second one. The DAO is created on first request and then shared;
 * clearAllTables and the invalidation tracker both act on reminders.
 */
package com.pritelor.reminders.feature.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import reminder.data.ReminderDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RemindersDatabase_Impl extends RemindersDatabase {
  /**
   * volatile so the double-checked locking in reminderDao publishes a fully built instance to
   * other threads.
   */
  private volatile ReminderDao _reminderDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the primary key and every column is NOT NULL; onValidateSchema expects exactly
        // this shape.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reminders` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fde9d01d62a7d5ba671da28bd4843ac3')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only reminders, then tells each callback a destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `reminders`");
        if (RemindersDatabase_Impl.this.mCallbacks != null) {
          final int _size = RemindersDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RemindersDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (RemindersDatabase_Impl.this.mCallbacks != null) {
          final int _size = RemindersDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RemindersDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before callbacks run, so a callback's
        // onOpen already sees a ready database.
        RemindersDatabase_Impl.this.mDatabase = _db;
        RemindersDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (RemindersDatabase_Impl.this.mCallbacks != null) {
          final int _size = RemindersDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RemindersDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected: three TEXT NOT NULL columns, id at primary-key position 1 and the others at 0,
        // with no foreign keys or indices. Any difference from the table read from disk fails
        // validation with a message showing both.
        final HashMap<String, TableInfo.Column> _columnsReminders = new HashMap<String, TableInfo.Column>(3);
        _columnsReminders.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsReminders.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsReminders.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReminders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReminders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReminders = new TableInfo("reminders", _columnsReminders, _foreignKeysReminders, _indicesReminders);
        final TableInfo _existingReminders = TableInfo.read(_db, "reminders");
        if (!_infoReminders.equals(_existingReminders)) {
          return new RoomOpenHelper.ValidationResult(false, "reminders(com.pritelor.reminders.feature.data.local.ReminderEntity).\n"
                  + " Expected:\n" + _infoReminders + "\n"
                  + " Found:\n" + _existingReminders);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fde9d01d62a7d5ba671da28bd4843ac3", "a4e61b21e05510dc8ccf3bc2d911d8fa");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Deletes every row inside a transaction but keeps the table; if the delete throws,
    // endTransaction rolls it back.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `reminders`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Tracks only the reminders table, with no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "reminders");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ReminderDao.class, ReminderDaoImpl.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  public ReminderDao reminderDao() {
    // The fast path skips the lock once the DAO exists; the second null check under the lock keeps
    // two threads from creating separate instances.
    if (_reminderDao != null) {
      return _reminderDao;
    } else {
      synchronized(this) {
        if(_reminderDao == null) {
          _reminderDao = new ReminderDaoImpl(this);
        }
        return _reminderDao;
      }
    }
  }
}
