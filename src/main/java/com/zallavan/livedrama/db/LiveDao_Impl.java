/*
 * Maps the lives table onto the DAO methods for a Room database. An insertion adapter writes whole
 * LiveData rows, and six shared statements run fixed UPDATE or DELETE commands. The query methods
 * build a one-off RoomSQLiteQuery on each call, read it through a Cursor and copy ten string
 * columns of each row into LiveModel objects. Every method starts by calling __db.b(). Every write
 * runs between __db.c() and __db.y(), with __db.g() in a finally block so it runs even when the
 * statement throws. Several method names differ from what their SQL does, so the per-method
 * comments below state the SQL's actual effect.
 */
package com.zallavan.livedrama.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zallavan.livedrama.models.data.LiveModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LiveDao_Impl implements LiveDao {
  // The single database handle shared by the adapter, every statement and every query in this
  // class.
  private final RoomDatabase __db;

  // Writes complete LiveData objects with the INSERT OR REPLACE text built in the constructor;
  // insertAll is its only user.
  private final EntityInsertionAdapter<LiveData> __insertionAdapterOfLiveData;

  // Each of the six statements below holds one fixed command. A method takes the statement with
  // a(), binds its placeholders, runs it and gives it back with release() in a finally block, so a
  // failed run still returns the statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteLivesByTopic;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLiveById;

  private final SharedSQLiteStatement __preparedStmtOfAddToFavorites;

  private final SharedSQLiteStatement __preparedStmtOfRemoveFromFavorites;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOrder;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  // Builds the adapter and the six statements once per DAO instance; each anonymous d() returns
  // the SQL text for its object.
  public LiveDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLiveData = new EntityInsertionAdapter<LiveData>(__db) {
      @Override
      public String d() {
        // nullif(?, 0) writes a uid of 0 as NULL, so a fresh LiveData, whose int uid defaults to
        // 0, is stored without that literal 0, while a nonzero uid is written as given. OR REPLACE
        // makes a row that hits a constraint conflict replace the stored row instead of failing.
        return "INSERT OR REPLACE INTO `lives` (`uid`,`order_id`,`id_live`,`name`,`url`,`img_url`,`type`,`agent`,`backup`,`id_topic`,`name_topic`,`img_url_topic`,`is_favorite`,`last_play_time`,`last_source`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LiveData value) {
        statement.bindLong(1, value.uid);
        statement.bindLong(2, value.order_id);
        if (value.id_live == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.id_live);
        }
        if (value.name == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.name);
        }
        if (value.url == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.url);
        }
        if (value.img_url == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.img_url);
        }
        if (value.type == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.type);
        }
        if (value.agent == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.agent);
        }
        if (value.backup == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.backup);
        }
        if (value.id_topic == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.id_topic);
        }
        if (value.name_topic == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.name_topic);
        }
        if (value.img_url_topic == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.img_url_topic);
        }
        final int _tmp;
        // The boolean is stored as 1 for true and 0 for false, the same values the is_favorite = 1
        // and is_favorite = 0 conditions in the other statements compare against.
        _tmp = value.is_favorite ? 1 : 0;
        statement.bindLong(13, _tmp);
        // lastPlayTime is turned into text by DateConverter.fromDate; whenever that returns null,
        // the column receives NULL.
        final String _tmp_1 = DateConverter.fromDate(value.lastPlayTime);
        if (_tmp_1 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_1);
        }
        // The int lastSource is widened to long, since the statement binds only longs for integer
        // columns.
        statement.bindLong(15, value.lastSource);
      }
    };
    // Used by updateName: removes every row whose type and id_topic both equal the arguments
    // exactly, unlike the substring match on id_topic in the finders.
    this.__preparedStmtOfDeleteLivesByTopic = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM lives WHERE type = ? AND id_topic = ?";
        return _query;
      }
    };
    // Used by insert: placeholders 1 to 5 are the new column values and 6 is the id_live to match,
    // so every row sharing that id_live is rewritten.
    this.__preparedStmtOfUpdateLiveById = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE lives Set name = ?, url = ?, img_url = ?, agent = ?, backup = ?  WHERE id_live = ?";
        return _query;
      }
    };
    // Used by deleteByCategory: marks every row with the given id_live as a favourite, not only
    // one of them.
    this.__preparedStmtOfAddToFavorites = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE lives Set is_favorite = 1 WHERE id_live = ?";
        return _query;
      }
    };
    // Used by deleteByUrl: clears the favourite mark on every row with the given id_live and
    // leaves the rows in place.
    this.__preparedStmtOfRemoveFromFavorites = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE lives Set is_favorite = 0 WHERE id_live = ?";
        return _query;
      }
    };
    // Used by updateOrder: the new order_id is placeholder 1 and the id_live is placeholder 2.
    this.__preparedStmtOfUpdateOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE lives Set order_id = ? WHERE id_live = ?";
        return _query;
      }
    };
    // Used by deleteAll: there is no WHERE clause, so it empties the whole table.
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "delete from lives";
        return _query;
      }
    };
  }

  // Reports no required converters; the Date conversion in the adapter is done by calling
  // DateConverter directly.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteAll() {
    __db.b();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll.a();
    __db.c();
    try {
      _stmt.n();
      __db.y();
    } finally {
      __db.g();
      __preparedStmtOfRemoveAll.release(_stmt);
    }
  }

  @Override
  public void insertAll(final List<com.zallavan.livedrama.db.LiveData> lives) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfLiveData.h(lives);
      __db.y();
    } finally {
      __db.g();
    }
  }

  // True when the live is stored as a favorite.
  @Override
  public boolean exists(final String keyword) {
    // LIMIT 1 limits result rows, and a count without GROUP BY always yields exactly one row, so
    // the count itself is not capped. For example, two favourite rows with id_live "x" give 2, and
    // the method returns true. A null keyword turns the condition into id_live = NULL, which SQL
    // never treats as true, so the count is 0 and the result false.
    final String _sql = "SELECT count (uid) FROM lives WHERE id_live = ? AND is_favorite = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    __db.b();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // Any nonzero count maps to true; the else branch covers a cursor with no rows.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp == 0 ? false : true;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.e0();
    }
  }

  @Override
  public void updateName(final String type, final String channel) {
    __db.b();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLivesByTopic.a();
    int _argIndex = 1;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    // Index 2 is the id_topic placeholder; swapping the two indices would delete by the wrong
    // columns.
    _argIndex = 2;
    if (channel == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channel);
    }
    __db.c();
    try {
      _stmt.n();
      __db.y();
    } finally {
      __db.g();
      __preparedStmtOfDeleteLivesByTopic.release(_stmt);
    }
  }

  @Override
  public int countByCategory(final String country) {
    final String _sql = "SELECT count (uid) FROM lives WHERE id_live = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (country == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, country);
    }
    __db.b();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.e0();
    }
  }

  @Override
  public int countByTitle(final String title) {
    final String _sql = "SELECT order_id FROM lives WHERE id_live = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    __db.b();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.e0();
    }
  }

  @Override
  public List<LiveModel> getLivesByKeys(final String category, final String country) {
    final String _sql = "SELECT * FROM lives WHERE type = ? AND id_topic LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    if (country == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, country);
    }
    __db.b();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once before the loop rather than once per row.
      final int _cursorIndexOfIdLive = CursorUtil.e(_cursor, "id_live");
      final int _cursorIndexOfName = CursorUtil.e(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.e(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.e(_cursor, "img_url");
      final int _cursorIndexOfType = CursorUtil.e(_cursor, "type");
      final int _cursorIndexOfAgent = CursorUtil.e(_cursor, "agent");
      final int _cursorIndexOfBackup = CursorUtil.e(_cursor, "backup");
      final int _cursorIndexOfIdTopic = CursorUtil.e(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.e(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.e(_cursor, "img_url_topic");
      // The row count serves as the initial capacity; when nothing matches, the result is an empty
      // list, not null.
      final List<LiveModel> _result = new ArrayList<LiveModel>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once.
      while(_cursor.moveToNext()) {
        final LiveModel _item;
        _item = new LiveModel();
        final String _tmpIdLive;
        // Each column is checked with isNull first, so a NULL column becomes a Java null.
        if (_cursor.isNull(_cursorIndexOfIdLive)) {
          _tmpIdLive = null;
        } else {
          _tmpIdLive = _cursor.getString(_cursorIndexOfIdLive);
        }
        _item.setIdLive(_tmpIdLive);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpImg_url;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImg_url = null;
        } else {
          _tmpImg_url = _cursor.getString(_cursorIndexOfImgUrl);
        }
        _item.setImgUrl(_tmpImg_url);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpAgent;
        if (_cursor.isNull(_cursorIndexOfAgent)) {
          _tmpAgent = null;
        } else {
          _tmpAgent = _cursor.getString(_cursorIndexOfAgent);
        }
        _item.setAgent(_tmpAgent);
        final String _tmpBackup;
        if (_cursor.isNull(_cursorIndexOfBackup)) {
          _tmpBackup = null;
        } else {
          _tmpBackup = _cursor.getString(_cursorIndexOfBackup);
        }
        _item.setBackup(_tmpBackup);
        final String _tmpId_topic;
        if (_cursor.isNull(_cursorIndexOfIdTopic)) {
          _tmpId_topic = null;
        } else {
          _tmpId_topic = _cursor.getString(_cursorIndexOfIdTopic);
        }
        _item.setIdTopic(_tmpId_topic);
        final String _tmpName_topic;
        if (_cursor.isNull(_cursorIndexOfNameTopic)) {
          _tmpName_topic = null;
        } else {
          _tmpName_topic = _cursor.getString(_cursorIndexOfNameTopic);
        }
        _item.setNameTopic(_tmpName_topic);
        final String _tmpImg_url_topic;
        if (_cursor.isNull(_cursorIndexOfImgUrlTopic)) {
          _tmpImg_url_topic = null;
        } else {
          _tmpImg_url_topic = _cursor.getString(_cursorIndexOfImgUrlTopic);
        }
        _item.setImgUrlTopic(_tmpImg_url_topic);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.e0();
    }
  }

  @Override
  public LiveModel findByUrl(final String url) {
    final String _sql = "SELECT * FROM lives WHERE id_live = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    __db.b();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdLive = CursorUtil.e(_cursor, "id_live");
      final int _cursorIndexOfName = CursorUtil.e(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.e(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.e(_cursor, "img_url");
      final int _cursorIndexOfType = CursorUtil.e(_cursor, "type");
      final int _cursorIndexOfAgent = CursorUtil.e(_cursor, "agent");
      final int _cursorIndexOfBackup = CursorUtil.e(_cursor, "backup");
      final int _cursorIndexOfIdTopic = CursorUtil.e(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.e(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.e(_cursor, "img_url_topic");
      final LiveModel _result;
      // A false moveToFirst means no match and leads to the null result below.
      if(_cursor.moveToFirst()) {
        _result = new LiveModel();
        final String _tmpIdLive;
        if (_cursor.isNull(_cursorIndexOfIdLive)) {
          _tmpIdLive = null;
        } else {
          _tmpIdLive = _cursor.getString(_cursorIndexOfIdLive);
        }
        _result.setIdLive(_tmpIdLive);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmpUrl);
        final String _tmpImg_url;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImg_url = null;
        } else {
          _tmpImg_url = _cursor.getString(_cursorIndexOfImgUrl);
        }
        _result.setImgUrl(_tmpImg_url);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final String _tmpAgent;
        if (_cursor.isNull(_cursorIndexOfAgent)) {
          _tmpAgent = null;
        } else {
          _tmpAgent = _cursor.getString(_cursorIndexOfAgent);
        }
        _result.setAgent(_tmpAgent);
        final String _tmpBackup;
        if (_cursor.isNull(_cursorIndexOfBackup)) {
          _tmpBackup = null;
        } else {
          _tmpBackup = _cursor.getString(_cursorIndexOfBackup);
        }
        _result.setBackup(_tmpBackup);
        final String _tmpId_topic;
        if (_cursor.isNull(_cursorIndexOfIdTopic)) {
          _tmpId_topic = null;
        } else {
          _tmpId_topic = _cursor.getString(_cursorIndexOfIdTopic);
        }
        _result.setIdTopic(_tmpId_topic);
        final String _tmpName_topic;
        if (_cursor.isNull(_cursorIndexOfNameTopic)) {
          _tmpName_topic = null;
        } else {
          _tmpName_topic = _cursor.getString(_cursorIndexOfNameTopic);
        }
        _result.setNameTopic(_tmpName_topic);
        final String _tmpImg_url_topic;
        if (_cursor.isNull(_cursorIndexOfImgUrlTopic)) {
          _tmpImg_url_topic = null;
        } else {
          _tmpImg_url_topic = _cursor.getString(_cursorIndexOfImgUrlTopic);
        }
        _result.setImgUrlTopic(_tmpImg_url_topic);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.e0();
    }
  }

  @Override
  public void deleteByUrl(final String url) {
    __db.b();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveFromFavorites.a();
    int _argIndex = 1;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    __db.c();
    try {
      _stmt.n();
      __db.y();
    } finally {
      __db.g();
      __preparedStmtOfRemoveFromFavorites.release(_stmt);
    }
  }

  @Override
  public List<LiveModel> findPage(final String category, final String country, final int offset,
      final int limit) {
    final String _sql = "SELECT * FROM lives WHERE type = ? AND id_topic LIKE '%' || ? || '%' LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    if (country == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, country);
    }
    // The arguments arrive as offset then limit, but the SQL order is LIMIT then OFFSET, so limit
    // binds to 3 and offset to 4. With offset 20 and limit 10, at most matches 21 through 30 come
    // back. There is no ORDER BY, so which rows land on a page is left to SQLite.
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    __db.b();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdLive = CursorUtil.e(_cursor, "id_live");
      final int _cursorIndexOfName = CursorUtil.e(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.e(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.e(_cursor, "img_url");
      final int _cursorIndexOfType = CursorUtil.e(_cursor, "type");
      final int _cursorIndexOfAgent = CursorUtil.e(_cursor, "agent");
      final int _cursorIndexOfBackup = CursorUtil.e(_cursor, "backup");
      final int _cursorIndexOfIdTopic = CursorUtil.e(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.e(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.e(_cursor, "img_url_topic");
      final List<LiveModel> _result = new ArrayList<LiveModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LiveModel _item;
        _item = new LiveModel();
        final String _tmpIdLive;
        if (_cursor.isNull(_cursorIndexOfIdLive)) {
          _tmpIdLive = null;
        } else {
          _tmpIdLive = _cursor.getString(_cursorIndexOfIdLive);
        }
        _item.setIdLive(_tmpIdLive);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpImg_url;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImg_url = null;
        } else {
          _tmpImg_url = _cursor.getString(_cursorIndexOfImgUrl);
        }
        _item.setImgUrl(_tmpImg_url);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpAgent;
        if (_cursor.isNull(_cursorIndexOfAgent)) {
          _tmpAgent = null;
        } else {
          _tmpAgent = _cursor.getString(_cursorIndexOfAgent);
        }
        _item.setAgent(_tmpAgent);
        final String _tmpBackup;
        if (_cursor.isNull(_cursorIndexOfBackup)) {
          _tmpBackup = null;
        } else {
          _tmpBackup = _cursor.getString(_cursorIndexOfBackup);
        }
        _item.setBackup(_tmpBackup);
        final String _tmpId_topic;
        if (_cursor.isNull(_cursorIndexOfIdTopic)) {
          _tmpId_topic = null;
        } else {
          _tmpId_topic = _cursor.getString(_cursorIndexOfIdTopic);
        }
        _item.setIdTopic(_tmpId_topic);
        final String _tmpName_topic;
        if (_cursor.isNull(_cursorIndexOfNameTopic)) {
          _tmpName_topic = null;
        } else {
          _tmpName_topic = _cursor.getString(_cursorIndexOfNameTopic);
        }
        _item.setNameTopic(_tmpName_topic);
        final String _tmpImg_url_topic;
        if (_cursor.isNull(_cursorIndexOfImgUrlTopic)) {
          _tmpImg_url_topic = null;
        } else {
          _tmpImg_url_topic = _cursor.getString(_cursorIndexOfImgUrlTopic);
        }
        _item.setImgUrlTopic(_tmpImg_url_topic);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.e0();
    }
  }

  @Override
  public void insert(final String id, final String name, final String url, final String imgUrl,
      final String agent, final String backup) {
    __db.b();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLiveById.a();
    // id binds to placeholder 6 because the WHERE comes after the five SET values; only the
    // indices matter, not the order of the bind calls.
    int _argIndex = 6;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    _argIndex = 3;
    if (imgUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imgUrl);
    }
    _argIndex = 4;
    if (agent == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, agent);
    }
    _argIndex = 5;
    if (backup == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, backup);
    }
    __db.c();
    try {
      _stmt.n();
      __db.y();
    } finally {
      __db.g();
      __preparedStmtOfUpdateLiveById.release(_stmt);
    }
  }

  @Override
  public void deleteByCategory(final String id) {
    __db.b();
    final SupportSQLiteStatement _stmt = __preparedStmtOfAddToFavorites.a();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.c();
    try {
      _stmt.n();
      __db.y();
    } finally {
      __db.g();
      __preparedStmtOfAddToFavorites.release(_stmt);
    }
  }

  @Override
  public List<LiveModel> getAll() {
    final String _sql = "SELECT * FROM lives WHERE is_favorite = 1 GROUP BY id_live  ORDER BY order_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.b();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdLive = CursorUtil.e(_cursor, "id_live");
      final int _cursorIndexOfName = CursorUtil.e(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.e(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.e(_cursor, "img_url");
      final int _cursorIndexOfType = CursorUtil.e(_cursor, "type");
      final int _cursorIndexOfAgent = CursorUtil.e(_cursor, "agent");
      final int _cursorIndexOfBackup = CursorUtil.e(_cursor, "backup");
      final int _cursorIndexOfIdTopic = CursorUtil.e(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.e(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.e(_cursor, "img_url_topic");
      final List<LiveModel> _result = new ArrayList<LiveModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LiveModel _item;
        _item = new LiveModel();
        final String _tmpIdLive;
        if (_cursor.isNull(_cursorIndexOfIdLive)) {
          _tmpIdLive = null;
        } else {
          _tmpIdLive = _cursor.getString(_cursorIndexOfIdLive);
        }
        _item.setIdLive(_tmpIdLive);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpImg_url;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImg_url = null;
        } else {
          _tmpImg_url = _cursor.getString(_cursorIndexOfImgUrl);
        }
        _item.setImgUrl(_tmpImg_url);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpAgent;
        if (_cursor.isNull(_cursorIndexOfAgent)) {
          _tmpAgent = null;
        } else {
          _tmpAgent = _cursor.getString(_cursorIndexOfAgent);
        }
        _item.setAgent(_tmpAgent);
        final String _tmpBackup;
        if (_cursor.isNull(_cursorIndexOfBackup)) {
          _tmpBackup = null;
        } else {
          _tmpBackup = _cursor.getString(_cursorIndexOfBackup);
        }
        _item.setBackup(_tmpBackup);
        final String _tmpId_topic;
        if (_cursor.isNull(_cursorIndexOfIdTopic)) {
          _tmpId_topic = null;
        } else {
          _tmpId_topic = _cursor.getString(_cursorIndexOfIdTopic);
        }
        _item.setIdTopic(_tmpId_topic);
        final String _tmpName_topic;
        if (_cursor.isNull(_cursorIndexOfNameTopic)) {
          _tmpName_topic = null;
        } else {
          _tmpName_topic = _cursor.getString(_cursorIndexOfNameTopic);
        }
        _item.setNameTopic(_tmpName_topic);
        final String _tmpImg_url_topic;
        if (_cursor.isNull(_cursorIndexOfImgUrlTopic)) {
          _tmpImg_url_topic = null;
        } else {
          _tmpImg_url_topic = _cursor.getString(_cursorIndexOfImgUrlTopic);
        }
        _item.setImgUrlTopic(_tmpImg_url_topic);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.e0();
    }
  }

  @Override
  public List<LiveModel> findByCategory(final String url) {
    final String _sql = "SELECT * FROM lives WHERE name LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    __db.b();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdLive = CursorUtil.e(_cursor, "id_live");
      final int _cursorIndexOfName = CursorUtil.e(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.e(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.e(_cursor, "img_url");
      final int _cursorIndexOfType = CursorUtil.e(_cursor, "type");
      final int _cursorIndexOfAgent = CursorUtil.e(_cursor, "agent");
      final int _cursorIndexOfBackup = CursorUtil.e(_cursor, "backup");
      final int _cursorIndexOfIdTopic = CursorUtil.e(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.e(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.e(_cursor, "img_url_topic");
      final List<LiveModel> _result = new ArrayList<LiveModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LiveModel _item;
        _item = new LiveModel();
        final String _tmpIdLive;
        if (_cursor.isNull(_cursorIndexOfIdLive)) {
          _tmpIdLive = null;
        } else {
          _tmpIdLive = _cursor.getString(_cursorIndexOfIdLive);
        }
        _item.setIdLive(_tmpIdLive);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpImg_url;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImg_url = null;
        } else {
          _tmpImg_url = _cursor.getString(_cursorIndexOfImgUrl);
        }
        _item.setImgUrl(_tmpImg_url);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpAgent;
        if (_cursor.isNull(_cursorIndexOfAgent)) {
          _tmpAgent = null;
        } else {
          _tmpAgent = _cursor.getString(_cursorIndexOfAgent);
        }
        _item.setAgent(_tmpAgent);
        final String _tmpBackup;
        if (_cursor.isNull(_cursorIndexOfBackup)) {
          _tmpBackup = null;
        } else {
          _tmpBackup = _cursor.getString(_cursorIndexOfBackup);
        }
        _item.setBackup(_tmpBackup);
        final String _tmpId_topic;
        if (_cursor.isNull(_cursorIndexOfIdTopic)) {
          _tmpId_topic = null;
        } else {
          _tmpId_topic = _cursor.getString(_cursorIndexOfIdTopic);
        }
        _item.setIdTopic(_tmpId_topic);
        final String _tmpName_topic;
        if (_cursor.isNull(_cursorIndexOfNameTopic)) {
          _tmpName_topic = null;
        } else {
          _tmpName_topic = _cursor.getString(_cursorIndexOfNameTopic);
        }
        _item.setNameTopic(_tmpName_topic);
        final String _tmpImg_url_topic;
        if (_cursor.isNull(_cursorIndexOfImgUrlTopic)) {
          _tmpImg_url_topic = null;
        } else {
          _tmpImg_url_topic = _cursor.getString(_cursorIndexOfImgUrlTopic);
        }
        _item.setImgUrlTopic(_tmpImg_url_topic);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.e0();
    }
  }

  @Override
  public void updateOrder(final String id, final int order) {
    __db.b();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOrder.a();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, order);
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.c();
    try {
      _stmt.n();
      __db.y();
    } finally {
      __db.g();
      __preparedStmtOfUpdateOrder.release(_stmt);
    }
  }
}
