/*
 * Implements ShowDao against the shows table of a Room database with fixed SQL. Each write
 * acquires a shared prepared statement, binds its arguments, runs it inside a transaction and
 * releases it in finally, so a failure still ends the transaction and returns the statement. Each
 * read acquires a pooled RoomSQLiteQuery, runs it through DBUtil.query, then closes the cursor and
 * releases the query in finally. Null string arguments are bound as SQL NULL, and because a
 * comparison with NULL is never true, a null type or name matches no rows.
 */
package com.zallavan.livedramb.shows.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShowDao_Impl implements ShowDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ShowData> __insertionAdapterOfShowData;

  private final EntityDeletionOrUpdateAdapter<ShowData> __updateAdapterOfShowData;

  /**
   * Shared statement behind deleteByTypeAndName.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Shared statement behind deleteByType.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  /**
   * Shared statement behind clearAll.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveAll_1;

  public ShowDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfShowData = new EntityInsertionAdapter<ShowData>(__db) {
      @Override public String createQuery() {
        // nullif binds NULL in place of a uid of 0, which is the default for an int field. OR
        // REPLACE makes a row that conflicts on a unique key overwrite the existing row instead of
        // failing.
        return "INSERT OR REPLACE INTO `shows` (`uid`,`id`,`name`,`image`,`agent`,`parent_id`,`backup`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override public void bind(SupportSQLiteStatement stmt, ShowData value) {
        // Parameters 1 to 8 follow the column order of the query, and each string field is bound
        // as NULL when it is null.
        stmt.bindLong(1, value.uid);
        if (value.id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.image == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.image);
        }
        if (value.agent == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.agent);
        }
        if (value.parent_id == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.parent_id);
        }
        if (value.backup == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.backup);
        }
        if (value.type == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.type);
        }
      }
    };
    this.__updateAdapterOfShowData = new EntityDeletionOrUpdateAdapter<ShowData>(__db) {
      @Override public String createQuery() {
        return "UPDATE OR ABORT `shows` SET `uid` = ?,`id` = ?,`name` = ?,`image` = ?,`agent` = ?,`parent_id` = ?,`backup` = ?,`type` = ? WHERE `uid` = ?";
      }

      @Override public void bind(SupportSQLiteStatement stmt, ShowData value) {
        stmt.bindLong(1, value.uid);
        if (value.id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.image == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.image);
        }
        if (value.agent == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.agent);
        }
        if (value.parent_id == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.parent_id);
        }
        if (value.backup == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.backup);
        }
        if (value.type == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.type);
        }
        stmt.bindLong(9, value.uid);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override public String createQuery() {
        final String __query = "delete from shows WHERE type = ? AND name = ?";
        return __query;
      }
    };
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override public String createQuery() {
        final String __query = "delete from shows WHERE type = ?";
        return __query;
      }
    };
    this.__preparedStmtOfRemoveAll_1 = new SharedSQLiteStatement(__db) {
      @Override public String createQuery() {
        final String __query = "delete from shows";
        return __query;
      }
    };
  }

  /**
   * The insert runs in its own transaction and is committed only once setTransactionSuccessful is
   * reached; an exception rolls it back in endTransaction.
   */
  @Override public void insert(ShowData showData) {
    // Room guard against this call being made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfShowData.insert(showData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override public void deleteByTypeAndName(String type, String name) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction begins. The statement is handed back to its
    // shared holder in finally, even if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    _argIndex = 2;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Removes every row of the given type; a null type removes nothing.
   */
  @Override public void deleteByType(String type) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll.acquire();
    int _argIndex = 1;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAll.release(_stmt);
    }
  }

  /**
   * Deletes every row of the shows table with no condition.
   */
  @Override public void clearAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll_1.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAll_1.release(_stmt);
    }
  }

  @Override public boolean existsByTypeAndName(String type, String name) {
    // count yields a single row, so LIMIT 1 leaves the result unchanged. Any count above zero
    // returns true; for example, two matching rows give 2 and return true.
    final String _sql = "SELECT count (uid) FROM shows WHERE type = ? AND name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // An empty cursor is mapped to false.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override public List<ShowData> getShowsByType(String type) {
    // Rows come newest first by uid, capped at 100; a type with 150 rows returns only the 100
    // highest uids.
    final String _sql = "SELECT * FROM shows WHERE type = ? ORDER BY uid DESC LIMIT 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, throwing if a column is missing, and then
      // reused for every row.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "agent");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // The list is presized to the row count; no rows gives an empty list, never null.
      final List<ShowData> _result = new ArrayList<ShowData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ShowData _item;
        _item = new ShowData();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.uid = _tmpUid;
        final String _tmpId;
        // Each string column maps SQL NULL to a null field, and the same pattern repeats for the
        // remaining columns.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.id = _tmpId;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.name = _tmpName;
        final String _tmpImage;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmpImage = null;
        } else {
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
        }
        _item.image = _tmpImage;
        final String _tmpAgent;
        if (_cursor.isNull(_cursorIndexOfAgent)) {
          _tmpAgent = null;
        } else {
          _tmpAgent = _cursor.getString(_cursorIndexOfAgent);
        }
        _item.agent = _tmpAgent;
        final String _tmpParent_id;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParent_id = null;
        } else {
          _tmpParent_id = _cursor.getString(_cursorIndexOfParentId);
        }
        _item.parent_id = _tmpParent_id;
        final String _tmpBackup;
        if (_cursor.isNull(_cursorIndexOfBackup)) {
          _tmpBackup = null;
        } else {
          _tmpBackup = _cursor.getString(_cursorIndexOfBackup);
        }
        _item.backup = _tmpBackup;
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.type = _tmpType;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed for this DAO.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
