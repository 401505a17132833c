/*
 * Implements TopicDao over the topics table with statements built once in the constructor: an
 * insertion adapter for insertAll, two reusable delete statements, and a fresh query for each get.
 * Each write calls db.b, then db.c, does its work inside try and calls db.y on success. db.g runs
 * in finally, so it runs even when the statement throws, and reusable statements are handed back
 * through f in the same finally.
 */
package com.zallavan.livedrama.db;

import android.database.Cursor;

import androidx.room.c0;
import androidx.room.o0;
import androidx.room.r0;
import androidx.room.u0;
import androidx.room.x0.b;
import androidx.room.x0.c_2;

import com.zallavan.livedrama.models.data.TopicModel;

import d.s.a.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TopicDao_Impl implements TopicDao {
  private final o0 db;

  private final c0<TopicData> insertionAdapterOfTopicData;

  private final u0 preparedStmtOfDeleteByType;

  private final u0 preparedStmtOfDeleteAll;

  public TopicDao_Impl(o0 __db) {
    this.db = __db;
    this.insertionAdapterOfTopicData = new c0<TopicData>(__db) {
      @Override
      public String d() {
        // nullif turns a uid of 0 into NULL, so a TopicData left at the int default gets a new
        // AUTOINCREMENT key, while a non-zero uid makes INSERT OR REPLACE overwrite the row with
        // that key.
        return "INSERT OR REPLACE INTO `topics` (`uid`,`id_topic`,`name_topic`,`img_url_topic`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void g(f_2 statement, TopicData entity) {
        // Indexes 1 to 5 follow the column order in the INSERT; null strings go through P rather
        // than l.
        statement.A(1, entity.uid);
        if (entity.id_topic == null) {
          statement.P(2);
        } else {
          statement.l(2, entity.id_topic);
        }
        if (entity.name_topic == null) {
          statement.P(3);
        } else {
          statement.l(3, entity.name_topic);
        }
        if (entity.img_url_topic == null) {
          statement.P(4);
        } else {
          statement.l(4, entity.img_url_topic);
        }
        if (entity.type == null) {
          statement.P(5);
        } else {
          statement.l(5, entity.type);
        }
      }
    };
    this.preparedStmtOfDeleteByType = new u0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM topics WHERE type = ?";
        return _query;
      }
    };
    this.preparedStmtOfDeleteAll = new u0(__db) {
      @Override
      public String d() {
        final String _query = "delete from topics";
        return _query;
      }
    };
  }

  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }

  @Override
  public void deleteAll() {
    db.b();
    final f_2 _stmt = preparedStmtOfDeleteAll.a();
    db.c();
    try {
      _stmt.n();
      db.y();
    } finally {
      db.g();
      preparedStmtOfDeleteAll.f(_stmt);
    }
  }

  @Override
  public void insertAll(List<TopicData> data) {
    db.b();
    db.c();
    try {
      insertionAdapterOfTopicData.h(data);
      db.y();
    } finally {
      db.g();
    }
  }

  @Override
  public void deleteByType(String type) {
    db.b();
    final f_2 _stmt = preparedStmtOfDeleteByType.a();
    // A null type still binds, but type = NULL is never true in SQL, so deleteByType(null) removes
    // nothing, not even rows whose type is NULL.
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
      preparedStmtOfDeleteByType.f(_stmt);
    }
  }

  @Override
  public List<TopicModel> get(String type) {
    final String _sql = "SELECT * FROM topics WHERE type = ?";
    final r0 _statement = r0.I(_sql, 1);
    // As in deleteByType, a null type matches no row, so get(null) returns an empty list.
    if (type == null) {
      _statement.P(1);
    } else {
      _statement.l(1, type);
    }
    db.b();
    final Cursor _cursor = c_2.c(db, _statement, false, null);
    try {
      // Only the three columns TopicModel takes are looked up by name; uid and type are selected
      // but not read.
      final int _cursorIndexOfIdTopic = b.e(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = b.e(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = b.e(_cursor, "img_url_topic");
      // Presized to the row count, so the loop appends without growing the list.
      final List<TopicModel> _result = new ArrayList<TopicModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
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
        _item = new TopicModel(_tmpIdTopic,_tmpNameTopic,_tmpImgUrlTopic);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and e0 is called even if mapping a row throws.
      _cursor.close();
      _statement.e0();
    }
  }
}
