package com.zallavan.livedramb.db;

import android.database.Cursor;

import androidx.room.c0;
import androidx.room.o0;
import androidx.room.r0;
import androidx.room.u0;
import androidx.room.x0.b;
import androidx.room.x0.c_2;

import com.zallavan.livedramb.models.data.TopicModel;

import d.s.a.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TopicDao_Impl implements TopicDao {
  private final o0 __db;

  private final c0<TopicData> __insertionAdapterOfTopicData;

  private final u0 __preparedStmtOfDelete;

  private final u0 __preparedStmtOfRemoveAll;

  public TopicDao_Impl(o0 __db) {
    this.__db = __db;
    this.__insertionAdapterOfTopicData = new c0<TopicData>(__db) {
      @Override
      public String d() {
        // nullif turns uid 0 into NULL so SQLite assigns a new row id; a nonzero uid replaces the
        // row with that id.
        return "INSERT OR REPLACE INTO `topics` (`uid`,`id_topic`,`name_topic`,`img_url_topic`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void g(f_2 stmt,
          TopicData value) {
        // uid is a primitive int, so it is never bound as NULL here; only 0 triggers
        // auto-assignment.
        stmt.A(1, value.uid);
        if (value.id_topic == null) {
          stmt.P(2);
        } else {
          stmt.l(2, value.id_topic);
        }
        if (value.name_topic == null) {
          stmt.P(3);
        } else {
          stmt.l(3, value.name_topic);
        }
        if (value.img_url_topic == null) {
          stmt.P(4);
        } else {
          stmt.l(4, value.img_url_topic);
        }
        if (value.type == null) {
          stmt.P(5);
        } else {
          stmt.l(5, value.type);
        }
      }
    };
    this.__preparedStmtOfDelete = new u0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM topics WHERE type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAll = new u0(__db) {
      @Override
      public String d() {
        final String _query = "delete from topics";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<TopicData> topicData) {
    // Checks the calling thread before any database work.
    __db.b();
    __db.c();
    try {
      // All rows are written in one transaction, so a failure part way through leaves none of
      // them.
      __insertionAdapterOfTopicData.h(topicData);
      __db.y();
    } finally {
      // Ending without a successful mark rolls the transaction back.
      __db.g();
    }
  }

  @Override
  public void deleteAll() {
    __db.b();
    final f_2 _stmt = __preparedStmtOfRemoveAll.a();
    __db.c();
    try {
      _stmt.n();
      __db.y();
    } finally {
      __db.g();
      // The statement goes back to its pool only after the transaction ends.
      __preparedStmtOfRemoveAll.f(_stmt);
    }
  }

  @Override
  public void deleteByType(final String type) {
    __db.b();
    final f_2 _stmt = __preparedStmtOfDelete.a();
    // A null type binds NULL, and "type = NULL" is never true in SQL, so nothing is deleted.
    if (type == null) {
      _stmt.P(1);
    } else {
      _stmt.l(1, type);
    }
    __db.c();
    try {
      _stmt.n();
      __db.y();
    } finally {
      __db.g();
      __preparedStmtOfDelete.f(_stmt);
    }
  }

  @Override
  public List<TopicModel> get(final String type) {
    // Same NULL rule as deleteByType: a null type returns an empty list, never the rows with a
    // NULL type.
    final String _sql = "SELECT * FROM topics WHERE type = ?";
    final r0 _statement = r0.I(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.P(_argIndex);
    } else {
      _statement.l(_argIndex, type);
    }
    __db.b();
    final Cursor _cursor = c_2.c(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdTopic = b.e(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = b.e(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = b.e(_cursor, "img_url_topic");
      // Only the three topic columns are read; uid and type are dropped from the result.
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
      // Releases the query so it can be reused; runs even when reading the cursor throws.
      _statement.e0();
    }
  }

  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
