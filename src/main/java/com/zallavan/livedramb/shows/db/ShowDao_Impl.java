package com.zallavan.livedramb.shows.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.x0.b;
import androidx.room.x0.c_2;

import d.s.a.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-generated implementation; each write runs inside its own transaction.
 */
public final class ShowDao_Impl implements ShowDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ShowData> __insertionAdapterOfShowData;

  private final EntityDeletionOrUpdateAdapter<ShowData> __updateAdapterOfShowData;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAll_1;

  public ShowDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfShowData = new EntityInsertionAdapter<ShowData>(__db) {
      @Override public String d() {
        // nullif(?, 0) turns uid 0 into NULL so a new row gets a generated key; REPLACE overwrites
        // any row with the same key.
        return "INSERT OR REPLACE INTO `shows` (`uid`,`id`,`name`,`image`,`agent`,`parent_id`,`backup`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      // Null strings bind as SQL NULL; placeholder indexes follow the column order of the insert
      // statement.
      @Override public void bind(f_2 stmt, ShowData value) {
        stmt.A(1, value.uid);
        if (value.id == null) {
          stmt.P(2);
        } else {
          stmt.l(2, value.id);
        }
        if (value.name == null) {
          stmt.P(3);
        } else {
          stmt.l(3, value.name);
        }
        if (value.image == null) {
          stmt.P(4);
        } else {
          stmt.l(4, value.image);
        }
        if (value.agent == null) {
          stmt.P(5);
        } else {
          stmt.l(5, value.agent);
        }
        if (value.parent_id == null) {
          stmt.P(6);
        } else {
          stmt.l(6, value.parent_id);
        }
        if (value.backup == null) {
          stmt.P(7);
        } else {
          stmt.l(7, value.backup);
        }
        if (value.type == null) {
          stmt.P(8);
        } else {
          stmt.l(8, value.type);
        }
      }
    };
    this.__updateAdapterOfShowData = new EntityDeletionOrUpdateAdapter<ShowData>(__db) {
      @Override public String d() {
        return "UPDATE OR ABORT `shows` SET `uid` = ?,`id` = ?,`name` = ?,`image` = ?,`agent` = ?,`parent_id` = ?,`backup` = ?,`type` = ? WHERE `uid` = ?";
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override public String d() {
        final String __query = "delete from shows WHERE type = ? AND name = ?";
        return __query;
      }
    };
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override public String d() {
        final String __query = "delete from shows WHERE type = ?";
        return __query;
      }
    };
    this.__preparedStmtOfRemoveAll_1 = new SharedSQLiteStatement(__db) {
      @Override public String d() {
        final String __query = "delete from shows";
        return __query;
      }
    };
  }

  @Override public void insert(ShowData showData) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfShowData.i(showData);
      __db.y();
    } finally {
      __db.g();
    }
  }

  @Override public void deleteByTypeAndName(String type, String name) {
    __db.b();
    final f_2 _stmt = __preparedStmtOfDelete.a();
    int _argIndex = 1;
    // A null type binds NULL, and "type = NULL" is never true in SQL, so nothing is deleted.
    if (type == null) {
      _stmt.P(_argIndex);
    } else {
      _stmt.l(_argIndex, type);
    }
    _argIndex = 2;
    if (name == null) {
      _stmt.P(_argIndex);
    } else {
      _stmt.l(_argIndex, name);
    }
    __db.c();
    try {
      _stmt.n();
      __db.y();
    } finally {
      __db.g();
      // The shared statement is released only after the transaction ends, including on failure.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override public void deleteByType(String type) {
    __db.b();
    final f_2 _stmt = __preparedStmtOfRemoveAll.a();
    int _argIndex = 1;
    if (type == null) {
      _stmt.P(_argIndex);
    } else {
      _stmt.l(_argIndex, type);
    }
    __db.c();
    try {
      _stmt.n();
      __db.y();
    } finally {
      __db.g();
      __preparedStmtOfRemoveAll.release(_stmt);
    }
  }

  @Override public void clearAll() {
    __db.b();
    final f_2 _stmt = __preparedStmtOfRemoveAll_1.a();
    __db.c();
    try {
      _stmt.n();
      __db.y();
    } finally {
      __db.g();
      __preparedStmtOfRemoveAll_1.release(_stmt);
    }
  }

  @Override public boolean existsByTypeAndName(String type, String name) {
    // COUNT always yields one row, so LIMIT 1 does not limit matches; any count above 0 means the
    // row exists.
    final String _sql = "SELECT count (uid) FROM shows WHERE type = ? AND name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument makes the comparison false, so the result is false.
    if (type == null) {
      _statement.P(_argIndex);
    } else {
      _statement.l(_argIndex, type);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.P(_argIndex);
    } else {
      _statement.l(_argIndex, name);
    }
    __db.b();
    final Cursor _cursor = c_2.c(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // Reached only when the cursor has no row.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed and the query released even if reading fails.
      _statement.e0();
    }
  }

  @Override public List<ShowData> getShowsByType(String type) {
    // Only the newest 100 rows of the type are returned; older rows stay in the table.
    final String _sql = "SELECT * FROM shows WHERE type = ? ORDER BY uid DESC LIMIT 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.P(_argIndex);
    } else {
      _statement.l(_argIndex, type);
    }
    __db.b();
    final Cursor _cursor = c_2.c(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = b.e(_cursor, "uid");
      final int _cursorIndexOfId = b.e(_cursor, "id");
      final int _cursorIndexOfName = b.e(_cursor, "name");
      final int _cursorIndexOfImage = b.e(_cursor, "image");
      final int _cursorIndexOfAgent = b.e(_cursor, "agent");
      final int _cursorIndexOfParentId = b.e(_cursor, "parent_id");
      final int _cursorIndexOfBackup = b.e(_cursor, "backup");
      final int _cursorIndexOfType = b.e(_cursor, "type");
      // Capacity is preset from the row count so the list does not have to grow.
      final List<ShowData> _result = new ArrayList<ShowData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ShowData _item;
        _item = new ShowData();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.uid = _tmpUid;
        final String _tmpId;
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
      _statement.e0();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // The shows table needs no type converters.
    return Collections.emptyList();
  }
}
