/*
 * Implements TopicDao on the `topics` table through statements compiled once per DAO instance.
 * insertAll uses an insertion adapter; deleteAll and deleteByType each acquire a shared DELETE
 * statement per call and release it afterwards. Every write runs in its own transaction. get binds
 * a pooled query and maps three columns of each row into a TopicModel.
 */
package com.zallavan.livedramb.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.zallavan.livedramb.models.data.TopicModel;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TopicDao_Impl implements TopicDao {
  // Owning database; every method asserts, opens transactions or queries through it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TopicData> __insertionAdapterOfTopicData;

  // Shared DELETE used by deleteByType; each acquire must be matched by a release once the call
  // ends.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  public TopicDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTopicData = new EntityInsertionAdapter<TopicData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns uid 0 into NULL, so SQLite assigns a new id. A TopicData with uid 0
        // becomes a new row, while one with uid 5 replaces row 5.
        return "INSERT OR REPLACE INTO `topics` (`uid`,`id_topic`,`name_topic`,`img_url_topic`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          TopicData value) {
        // uid is a primitive int and is bound directly; each string field binds NULL when it is
        // null.
        stmt.bindLong(1, value.uid);
        if (value.id_topic == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.id_topic);
        }
        if (value.name_topic == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name_topic);
        }
        if (value.img_url_topic == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.img_url_topic);
        }
        if (value.type == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.type);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM topics WHERE type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from topics";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<TopicData> topicData) {
    // Rejects calls made inside a suspending transaction, because this method blocks.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so a failing row rolls back the batch. An empty
      // list commits no rows.
      __insertionAdapterOfTopicData.insert(topicData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, after the transaction ends, so the statement returns to the pool even
      // when the delete throws.
      __preparedStmtOfRemoveAll.release(_stmt);
    }
  }

  @Override
  public void deleteByType(final String type) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // A null type binds NULL, and `type = NULL` matches no row in SQL, so deleteByType(null)
    // deletes nothing, not even rows whose type is NULL.
    if (type == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, type);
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

  @Override
  public List<TopicModel> get(final String type) {
    final String _sql = "SELECT * FROM topics WHERE type = ?";
    // Takes a pooled query object sized for one argument; it is released in the finally block
    // together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in deleteByType, get(null) returns an empty list because `type = NULL` never matches.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // uid and type are selected but not mapped. A missing column makes getColumnIndexOrThrow
      // throw before any row is read.
      final int _cursorIndexOfIdTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url_topic");
      // Sized from the row count, so the list does not grow while rows are added.
      final List<TopicModel> _result = new ArrayList<TopicModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TopicModel _item;
        final String _tmpIdTopic;
        if (_cursor.isNull(_cursorIndexOfIdTopic)) {
          _tmpIdTopic = null;
        } else {
          _tmpIdTopic = _cursor.getString(_cursorIndexOfIdTopic);
        }
        final String _tmpNameTopic;
        if (_cursor.isNull(_cursorIndexOfNameTopic)) {
          _tmpNameTopic = null;
        } else {
          _tmpNameTopic = _cursor.getString(_cursorIndexOfNameTopic);
        }
        final String _tmpImgUrlTopic;
        if (_cursor.isNull(_cursorIndexOfImgUrlTopic)) {
          _tmpImgUrlTopic = null;
        } else {
          _tmpImgUrlTopic = _cursor.getString(_cursorIndexOfImgUrlTopic);
        }
        _item = new TopicModel(_tmpIdTopic, _tmpNameTopic, _tmpImgUrlTopic);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The topic rows need no type converters.
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
