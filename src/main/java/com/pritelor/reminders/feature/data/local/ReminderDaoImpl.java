/*
 * Implements the reminder DAO on Room, running each method through CoroutinesRoom.execute so it
 * suspends on the given continuation instead of blocking. Writes use a reusable insertion adapter
 * or a shared delete statement inside a transaction. Reads build a RoomSQLiteQuery, bind arguments
 * and map cursor rows to ReminderEntity objects or id strings. They pass a cancellation signal so
 * a cancelled coroutine can stop the query. Acquired statements and cursors are released in
 * finally blocks.
 */
package com.pritelor.reminders.feature.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import reminder.data.ReminderEntity;
import reminder.data.ReminderDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReminderDaoImpl implements ReminderDao {
  private final RoomDatabase database;

  // Compiles its INSERT once and is reused by every insert call.
  private final EntityInsertionAdapter<ReminderEntity> insertAdapter;

  private final SharedSQLiteStatement deleteStatement;

  public ReminderDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<ReminderEntity>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert with an existing id overwrite that row instead of failing on
        // the primary key.
        return "INSERT OR REPLACE INTO `reminders` (`id`,`type`,`status`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ReminderEntity entity) {
        // Indexes 1 to 3 follow the query's column list: id, type, status; a null field binds SQL
        // NULL.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getType());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getStatus());
        }
      }
    };
    // Shared statement: acquire hands out a compiled copy and release returns it for reuse, so
    // every acquire needs a matching release.
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reminders WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final ReminderEntity reminder, Continuation<? super Long> continuation) {
    // Resolves to the row id from insertAndReturnId; if the insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back.
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          long _result = insertAdapter.insertAndReturnId(reminder);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteById(final String id, Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        if (id == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, id);
        }
        database.beginTransaction();
        try {
          // Number of rows removed, 0 when no reminder has that id.
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          // Release comes after endTransaction, in the finally block, so the statement returns to
          // the pool even when the delete throws.
          deleteStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getRemindersByTypesAndIds(final List<String> types, final List<String> ids,
      Continuation<? super List<ReminderEntity>> continuation) {
    // One placeholder per element: types [a, b] and ids [x] give type IN (?,?) AND id IN (?) with
    // three arguments. An empty list yields IN (), which SQLite accepts and which matches no row.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM reminders WHERE type IN (");
    final int _inputSize = types.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND id IN (");
    final int _inputSize_1 = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize + _inputSize_1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : types) {
      // A null element binds NULL, which an IN comparison never matches.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The id arguments start right after the type slots; with two types the first id binds at 3.
    _argIndex = 1 + _inputSize;
    for (String _item_1 : ids) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs outside a transaction; the signal lets a cancelled coroutine abort
    // the query.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<ReminderEntity>>() {
      @Override
      public List<ReminderEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are found by name, so SELECT * works whatever the column order; a missing
          // column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final List<ReminderEntity> _result = new ArrayList<ReminderEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ReminderEntity _item_2;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            _item_2 = new ReminderEntity(_tmpId,_tmpType,_tmpStatus);
            _result.add(_item_2);
          }
          return _result;
        } finally {
          _cursor.close();
          // The query is released after the cursor closes, even when mapping fails, and must not
          // be used afterwards.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getIdsByStatus(final String status, Continuation<? super List<String>> continuation) {
    // IN(?) with one placeholder matches the same rows as status = ?.
    final String _sql = "SELECT id FROM reminders WHERE status IN(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // Column 0 is id, the only column selected.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // No type converter classes; RemindersDatabase_Impl registers this empty list for ReminderDao.
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
