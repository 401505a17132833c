/*
 * Implements ShowDao against the shows table of a Room database. The constructor builds one insert
 * adapter, one update adapter and three shared delete statements, each carrying its SQL text, and
 * the DAO methods bind arguments and run them. Every write runs between db.c() and db.y(), with
 * db.g() in finally so it is reached even when the write throws, while db.y() is reached only on
 * success. Reads acquire a RoomSQLiteQuery, run it into a Cursor and close the cursor in finally.
 * A null String argument is bound through P instead of l.
 */
package com.zallavan.livedrama.shows.db;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class ShowDao_Impl implements ShowDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<ShowData> __insertionAdapterOfShowData;

  private final EntityDeletionOrUpdateAdapter<ShowData> __updateAdapterOfShowData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByTypeAndName;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public ShowDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfShowData = new EntityInsertionAdapter<ShowData>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE replaces a row that conflicts on a unique constraint instead of
        // failing. nullif(?, 0) stores a uid of 0 as NULL, so a ShowData whose uid was never set
        // (the int default 0) goes in with a NULL uid rather than 0.
        return "INSERT OR REPLACE INTO `shows` (`uid`,`id`,`name`,`image`,`agent`,`parent_id`,`backup`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(f_2 stmt, ShowData value) {
        // Placeholders follow the column list: uid at 1, then id, name, image, agent, parent_id,
        // backup and type at 2 to 8, each String through P when null and through l otherwise.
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
      @Override
      public String createQuery() {
        // UPDATE OR ABORT finds the row by uid; index 9 binds uid a second time for the WHERE
        // clause, and a constraint conflict aborts the statement instead of changing the row.
        return "UPDATE OR ABORT `shows` SET `uid` = ?,`id` = ?,`name` = ?,`image` = ?,`agent` = ?,`parent_id` = ?,`backup` = ?,`type` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(f_2 stmt, ShowData value) {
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
        stmt.A(9, value.uid);
      }
    };
    this.__preparedStmtOfDeleteByTypeAndName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from shows WHERE type = ? AND name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from shows WHERE type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from shows";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ShowData showData) {
    db.b();
    db.c();
    try {
      __insertionAdapterOfShowData.i(showData);
      // Reached only if the insert did not throw; db.g() in finally runs in both cases.
      db.y();
    } finally {
      db.g();
    }
  }

  @Override
  public void clearAll() {
    db.b();
    // The shared statement is acquired before the write and released in finally after db.g(), so a
    // failing write still hands it back for later calls.
    final f_2 _stmt = __preparedStmtOfClearAll.acquire();
    db.c();
    try {
      _stmt.n();
      db.y();
    } finally {
      db.g();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public void deleteByTypeAndName(final String type, final String name) {
    db.b();
    final f_2 _stmt = __preparedStmtOfDeleteByTypeAndName.acquire();
    // A null type or name is bound through P; since type = NULL never holds in SQL, such a call
    // deletes no rows.
    if (type == null) {
      _stmt.P(1);
    } else {
      _stmt.l(1, type);
    }
    if (name == null) {
      _stmt.P(2);
    } else {
      _stmt.l(2, name);
    }
    db.c();
    try {
      _stmt.n();
      db.y();
    } finally {
      db.g();
      __preparedStmtOfDeleteByTypeAndName.release(_stmt);
    }
  }

  @Override
  public void deleteByType(final String type) {
    db.b();
    final f_2 _stmt = __preparedStmtOfDeleteByType.acquire();
    // As above, a null type matches no row, so nothing is deleted.
    if (type == null) {
      _stmt.P(1);
    } else {
      _stmt.l(1, type);
    }
    db.c();
    try {
      _stmt.n();
      db.y();
    } finally {
      db.g();
      __preparedStmtOfDeleteByType.release(_stmt);
    }
  }

  @Override
  public boolean existsByTypeAndName(final String type, final String name) {
    // count(uid) always yields exactly one row, so LIMIT 1 does not limit the count; for example
    // three matching rows give 3 and the method returns true.
    final String _sql = "SELECT count (uid) FROM shows WHERE type = ? AND name = ? LIMIT 1";
    // 2 is the number of placeholders in _sql.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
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
    db.b();
    final Cursor _cursor = c_2.c(db, _statement, false, null);
    try {
      // The else branch returns false only if the cursor has no row; otherwise any count above 0
      // means true.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        return (_tmp != 0);
      } else {
        return false;
      }
    } finally {
      // The cursor is closed in finally on every path, including the returns above, and then
      // _statement.e0() runs.
      _cursor.close();
      _statement.e0();
    }
  }

  @Override
  public List<ShowData> getShowsByType(final String type) {
    // Newest rows by uid first, at most 100; for example 150 rows of one type return the 100 with
    // the highest uid. A null type matches nothing and gives an empty list.
    final String _sql = "SELECT * FROM shows WHERE type = ? ORDER BY uid DESC LIMIT 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.P(_argIndex);
    } else {
      _statement.l(_argIndex, type);
    }
    db.b();
    final Cursor _cursor = c_2.c(db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, instead of for each row.
      final int _cursorIndexOfUid = b.e(_cursor, "uid");
      final int _cursorIndexOfId = b.e(_cursor, "id");
      final int _cursorIndexOfName = b.e(_cursor, "name");
      final int _cursorIndexOfImage = b.e(_cursor, "image");
      final int _cursorIndexOfAgent = b.e(_cursor, "agent");
      final int _cursorIndexOfParentId = b.e(_cursor, "parent_id");
      final int _cursorIndexOfBackup = b.e(_cursor, "backup");
      final int _cursorIndexOfType = b.e(_cursor, "type");
      // Sized from getCount so the list does not have to grow while it is filled.
      final List<ShowData> _result = new ArrayList<ShowData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShowData _item;
        _item = new ShowData();
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        // A NULL column leaves the matching field null; uid is read straight into the int field.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _item.image = null;
        } else {
          _item.image = _cursor.getString(_cursorIndexOfImage);
        }
        if (_cursor.isNull(_cursorIndexOfAgent)) {
          _item.agent = null;
        } else {
          _item.agent = _cursor.getString(_cursorIndexOfAgent);
        }
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _item.parent_id = null;
        } else {
          _item.parent_id = _cursor.getString(_cursorIndexOfParentId);
        }
        if (_cursor.isNull(_cursorIndexOfBackup)) {
          _item.backup = null;
        } else {
          _item.backup = _cursor.getString(_cursorIndexOfBackup);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.e0();
    }
  }

  // Returns an empty list: no converter classes are listed for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
