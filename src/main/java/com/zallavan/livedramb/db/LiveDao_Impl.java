/*
 * Implements LiveDao over the lives table of a Room database. Write methods reuse statements that
 * are compiled once in the constructor. Each write acquires its statement, binds the arguments,
 * runs inside its own transaction and releases the statement in finally, so a thrown exception
 * rolls the change back and still frees the statement. Read methods build a pooled RoomSQLiteQuery
 * on every call and map the cursor rows into LiveModel objects, closing the cursor before
 * releasing the query. Rows are matched by id_live, url, type or id_topic rather than by uid, so
 * one call can touch several rows that share an id_live.
 */
package com.zallavan.livedramb.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zallavan.livedramb.models.data.LiveModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class LiveDao_Impl implements LiveDao {
  /**
   * Database that every statement and query here runs against, and whose transactions wrap each
   * write.
   */
  private final RoomDatabase __db;

  /**
   * Insert-or-replace adapter used by insertAll; it maps every LiveData field to one column of
   * lives.
   */
  private final EntityInsertionAdapter<LiveData> insertionAdapterOfLiveData;

  /**
   * Each SharedSQLiteStatement holds one compiled SQL statement that acquire hands out and release
   * takes back. Every method that uses one binds all of its placeholders before executing, so
   * values from an earlier call are never reused.
   */
  private final SharedSQLiteStatement deleteLivesByTopicStatement;

  private final SharedSQLiteStatement updateLiveByIdStatement;

  private final SharedSQLiteStatement addToFavoritesStatement;

  private final SharedSQLiteStatement removeFromFavoritesStatement;

  private final SharedSQLiteStatement updateOrderStatement;

  private final SharedSQLiteStatement removeAllStatement;

  public LiveDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.insertionAdapterOfLiveData = new EntityInsertionAdapter<LiveData>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the placeholder numbers used in bind: uid is 1 and last_source is
        // 15. nullif(?, 0) writes a uid of 0, the default for a new LiveData, as NULL instead of
        // 0. A nonzero uid is written as given, and OR REPLACE then replaces any row that clashes
        // on a unique column instead of failing.
        return "INSERT OR REPLACE INTO `lives` (`uid`,`order_id`,`id_live`,`name`,`url`,`img_url`,`type`,`agent`,`backup`,`id_topic`,`name_topic`,`img_url_topic`,`is_favorite`,`last_play_time`,`last_source`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LiveData value) {
        stmt.bindLong(1, value.uid);
        stmt.bindLong(2, value.order_id);
        if (value.id_live == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.id_live);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.url == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.url);
        }
        if (value.img_url == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.img_url);
        }
        if (value.type == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.type);
        }
        if (value.agent == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.agent);
        }
        if (value.backup == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.backup);
        }
        if (value.id_topic == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.id_topic);
        }
        if (value.name_topic == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.name_topic);
        }
        if (value.img_url_topic == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.img_url_topic);
        }
        // SQLite has no boolean type, so is_favorite is stored as 1 or 0. addFavourite,
        // removeFavourite, isFavourite and getFavourites all compare against these two values.
        stmt.bindLong(13, value.is_favorite ? 1L : 0L);
        // The Date is converted by DateConverter.dateToString, and a null result is stored as
        // NULL.
        final String _tmp = DateConverter.dateToString(value.lastPlayTime);
        if (_tmp == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp);
        }
        // lastSource is a primitive int, so it needs no null check.
        stmt.bindLong(15, value.lastSource);
      }
    };
    this.deleteLivesByTopicStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This is an exact match on both type and id_topic, unlike getByTopic, which treats
        // id_topic as a substring. For an idTopic of "1", this deletes rows whose id_topic is "1"
        // but keeps "12", which getByTopic(type, "1") would return.
        final String _query = "DELETE FROM lives WHERE type = ? AND id_topic = ?";
        return _query;
      }
    };
    this.updateLiveByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Updates every row whose id_live equals the sixth argument. Columns such as type,
        // id_topic, is_favorite and order_id are left unchanged.
        final String _query = "UPDATE lives Set name = ?, url = ?, img_url = ?, agent = ?, backup = ?  WHERE id_live = ?";
        return _query;
      }
    };
    this.addToFavoritesStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE lives Set is_favorite = 1 WHERE id_live = ?";
        return _query;
      }
    };
    this.removeFromFavoritesStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE lives Set is_favorite = 0 WHERE id_live = ?";
        return _query;
      }
    };
    this.updateOrderStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new order_id and placeholder 2 is the id_live, which is why
        // updatePosition binds orderId first even though it is its second parameter.
        final String _query = "UPDATE lives Set order_id = ? WHERE id_live = ?";
        return _query;
      }
    };
    this.removeAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row is cleared, favourites included.
        final String _query = "delete from lives";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // Room's check, which throws if this blocking call is made while a suspending transaction is
    // open.
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to its shared slot whether the delete succeeds or throws.
    final SupportSQLiteStatement _stmt = removeAllStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Reached only when the delete did not throw; without it, endTransaction rolls the change
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      removeAllStatement.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<LiveData> liveModelList) {
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction. If any row fails, setTransactionSuccessful is
    // skipped and endTransaction rolls back the rows already inserted, so the table gets all of
    // the list or none of it. An empty list commits an empty transaction.
    __db.beginTransaction();
    try {
      insertionAdapterOfLiveData.insert(liveModelList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public boolean isFavourite(String idLive) {
    // count always yields exactly one row, so LIMIT 1 changes nothing and moveToFirst succeeds.
    // The result is true when at least one row with this id_live has is_favorite 1; for example,
    // two such rows give a count of 2 and true.
    final String _sql = "SELECT count (uid) FROM lives WHERE id_live = ? AND is_favorite = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null idLive binds NULL, and id_live = NULL is never true in SQL, so null gives false here
    // and 0 in the count methods below.
    if (idLive == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, idLive);
    }
    __db.assertNotSuspendingTransaction();
    // The false flag tells DBUtil not to copy the cursor into memory first, and null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to Room's pool. Both happen in
      // finally, so an exception while reading still frees them.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByTopic(String type, String idTopic) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound in SQL order, with type as 1 and id_topic as 2. A null for either
    // matches no row, so the call deletes nothing.
    final SupportSQLiteStatement _stmt = deleteLivesByTopicStatement.acquire();
    if (type == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, type);
    }
    if (idTopic == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, idTopic);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      deleteLivesByTopicStatement.release(_stmt);
    }
  }

  @Override
  public int countById(String idLive) {
    // Counts rows, not distinct ids: two rows that carry the same id_live give 2.
    final String _sql = "SELECT count (uid) FROM lives WHERE id_live = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (idLive == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, idLive);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countByUrl(String url) {
    // Exact match on url; gives 0 when no row has that url or when url is null.
    final String _sql = "SELECT count (uid) FROM lives WHERE url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (url == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getOrderId(String idLive) {
    // With no ORDER BY, several rows that share an id_live give whichever one SQLite reads first.
    // No row at all gives 0, which a caller cannot tell apart from a stored order_id of 0.
    final String _sql = "SELECT order_id FROM lives WHERE id_live = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (idLive == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, idLive);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LiveModel> getByTopic(String type, String idTopic) {
    // LIKE '%' || ? || '%' is a substring match: an idTopic of "5" matches id_topic "5", "15" and
    // "5,7". SQLite's LIKE ignores case for ASCII letters, and any % or _ inside idTopic acts as a
    // wildcard. A null idTopic makes the pattern NULL, so nothing matches, while an empty string
    // matches every non-null id_topic.
    final String _sql = "SELECT * FROM lives WHERE type = ? AND id_topic LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (type == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, type);
    }
    if (idTopic == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, idTopic);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once per query rather than once per row.
      // getColumnIndexOrThrow throws if a column is missing from the result.
      final int _cursorIndexOfIdLive = CursorUtil.getColumnIndexOrThrow(_cursor, "id_live");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "agent");
      final int _cursorIndexOfBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
      final int _cursorIndexOfIdTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url_topic");
      // The list is sized from getCount so it does not grow while filling. An empty result returns
      // an empty list, never null.
      final List<LiveModel> _result = new ArrayList<LiveModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LiveModel _item;
        // Only the ten text columns are read. uid, order_id, is_favorite, last_play_time and
        // last_source are not copied into the LiveModel.
        _item = new LiveModel();
        final String _tmpId_live;
        // Each column is checked with isNull first so that SQL NULL becomes a Java null; the same
        // pattern repeats for every field below and in the other read methods.
        if (_cursor.isNull(_cursorIndexOfIdLive)) {
          _tmpId_live = null;
        } else {
          _tmpId_live = _cursor.getString(_cursorIndexOfIdLive);
        }
        _item.setIdLive(_tmpId_live);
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
      _statement.release();
    }
  }

  @Override
  public LiveModel getById(String idLive) {
    // Returns at most one row. When several rows share the id_live, which one comes back is
    // unspecified, since there is no ORDER BY.
    final String _sql = "SELECT * FROM lives WHERE id_live = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (idLive == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, idLive);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdLive = CursorUtil.getColumnIndexOrThrow(_cursor, "id_live");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "agent");
      final int _cursorIndexOfBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
      final int _cursorIndexOfIdTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url_topic");
      final LiveModel _result;
      // All values are read before the LiveModel is created, and it is created only when a row
      // exists; otherwise the method returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpId_live;
        if (_cursor.isNull(_cursorIndexOfIdLive)) {
          _tmpId_live = null;
        } else {
          _tmpId_live = _cursor.getString(_cursorIndexOfIdLive);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _tmpImg_url;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImg_url = null;
        } else {
          _tmpImg_url = _cursor.getString(_cursorIndexOfImgUrl);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpAgent;
        if (_cursor.isNull(_cursorIndexOfAgent)) {
          _tmpAgent = null;
        } else {
          _tmpAgent = _cursor.getString(_cursorIndexOfAgent);
        }
        final String _tmpBackup;
        if (_cursor.isNull(_cursorIndexOfBackup)) {
          _tmpBackup = null;
        } else {
          _tmpBackup = _cursor.getString(_cursorIndexOfBackup);
        }
        final String _tmpId_topic;
        if (_cursor.isNull(_cursorIndexOfIdTopic)) {
          _tmpId_topic = null;
        } else {
          _tmpId_topic = _cursor.getString(_cursorIndexOfIdTopic);
        }
        final String _tmpName_topic;
        if (_cursor.isNull(_cursorIndexOfNameTopic)) {
          _tmpName_topic = null;
        } else {
          _tmpName_topic = _cursor.getString(_cursorIndexOfNameTopic);
        }
        final String _tmpImg_url_topic;
        if (_cursor.isNull(_cursorIndexOfImgUrlTopic)) {
          _tmpImg_url_topic = null;
        } else {
          _tmpImg_url_topic = _cursor.getString(_cursorIndexOfImgUrlTopic);
        }
        _result = new LiveModel();
        _result.setIdLive(_tmpId_live);
        _result.setName(_tmpName);
        _result.setUrl(_tmpUrl);
        _result.setImgUrl(_tmpImg_url);
        _result.setType(_tmpType);
        _result.setAgent(_tmpAgent);
        _result.setBackup(_tmpBackup);
        _result.setIdTopic(_tmpId_topic);
        _result.setNameTopic(_tmpName_topic);
        _result.setImgUrlTopic(_tmpImg_url_topic);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveModel findByUrl(String url) {
    // Only id_live is fetched here, and the full row comes from getById afterwards. The lookup
    // therefore runs two separate queries that are not inside one shared transaction.
    final String _sql = "SELECT id_live FROM lives WHERE url = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (url == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    final String _idLive;
    try {
      // A url with no match gives null. The cursor and query are freed in finally before the
      // second query starts.
      _idLive = _cursor.moveToFirst() ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
    // getById looks up by id_live, so when several rows share that id_live it can return a
    // different row from the one matched by url. A NULL id_live from the first query also gives
    // null.
    return _idLive == null ? null : getById(_idLive);
  }

  @Override
  public void removeFavourite(String idLive) {
    __db.assertNotSuspendingTransaction();
    // Sets is_favorite to 0 on every row with this id_live. No matching row, or a null idLive,
    // changes nothing and raises no error.
    final SupportSQLiteStatement _stmt = removeFromFavoritesStatement.acquire();
    if (idLive == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, idLive);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      removeFromFavoritesStatement.release(_stmt);
    }
  }

  @Override
  public List<LiveModel> getByTopic(String type, String idTopic, int offset, int limit) {
    // Placeholders run type, id_topic, LIMIT, OFFSET, so limit is bound to 3 and offset to 4, the
    // reverse of the parameter order. For an offset of 20 and a limit of 10, the call returns
    // result rows 21 to 30. With no ORDER BY, which rows fall on each page follows SQLite's scan
    // order, and a negative limit means no upper bound in SQLite.
    final String _sql = "SELECT * FROM lives WHERE type = ? AND id_topic LIKE '%' || ? || '%' LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    if (type == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, type);
    }
    if (idTopic == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, idTopic);
    }
    _statement.bindLong(3, limit);
    _statement.bindLong(4, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdLive = CursorUtil.getColumnIndexOrThrow(_cursor, "id_live");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "agent");
      final int _cursorIndexOfBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
      final int _cursorIndexOfIdTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url_topic");
      final List<LiveModel> _result = new ArrayList<LiveModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LiveModel _item;
        _item = new LiveModel();
        final String _tmpId_live;
        if (_cursor.isNull(_cursorIndexOfIdLive)) {
          _tmpId_live = null;
        } else {
          _tmpId_live = _cursor.getString(_cursorIndexOfIdLive);
        }
        _item.setIdLive(_tmpId_live);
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
      _statement.release();
    }
  }

  @Override
  public void updateChannel(String name, String url, String imgUrl, String agent, String backup,
      String idLive) {
    __db.assertNotSuspendingTransaction();
    // Binds in SQL order: name 1, url 2, imgUrl 3, agent 4 and backup 5, with idLive 6 for the
    // WHERE clause. A null argument writes NULL and clears that column rather than leaving it
    // unchanged.
    final SupportSQLiteStatement _stmt = updateLiveByIdStatement.acquire();
    if (name == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, name);
    }
    if (url == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, url);
    }
    if (imgUrl == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, imgUrl);
    }
    if (agent == null) {
      _stmt.bindNull(4);
    } else {
      _stmt.bindString(4, agent);
    }
    if (backup == null) {
      _stmt.bindNull(5);
    } else {
      _stmt.bindString(5, backup);
    }
    if (idLive == null) {
      _stmt.bindNull(6);
    } else {
      _stmt.bindString(6, idLive);
    }
    __db.beginTransaction();
    try {
      // Updates every row with this id_live; when none matches, nothing changes and no error is
      // raised.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      updateLiveByIdStatement.release(_stmt);
    }
  }

  @Override
  public void addFavourite(String idLive) {
    __db.assertNotSuspendingTransaction();
    // Marks every row with this id_live as a favourite, so duplicates of one channel all switch on
    // together.
    final SupportSQLiteStatement _stmt = addToFavoritesStatement.acquire();
    if (idLive == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, idLive);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      addToFavoritesStatement.release(_stmt);
    }
  }

  @Override
  public List<LiveModel> getFavourites() {
    // GROUP BY id_live folds rows that share an id_live into one result, so each channel appears
    // once even if it is stored several times. Rows with a NULL id_live form a single group. With
    // SELECT *, the other columns come from one row of each group that SQLite picks. Results are
    // sorted by order_id, lowest first, which is the value set through updatePosition.
    final String _sql = "SELECT * FROM lives WHERE is_favorite = 1 GROUP BY id_live  ORDER BY order_id ASC";
    // Zero arguments, because this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdLive = CursorUtil.getColumnIndexOrThrow(_cursor, "id_live");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "agent");
      final int _cursorIndexOfBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
      final int _cursorIndexOfIdTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url_topic");
      final List<LiveModel> _result = new ArrayList<LiveModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LiveModel _item;
        _item = new LiveModel();
        final String _tmpId_live;
        if (_cursor.isNull(_cursorIndexOfIdLive)) {
          _tmpId_live = null;
        } else {
          _tmpId_live = _cursor.getString(_cursorIndexOfIdLive);
        }
        _item.setIdLive(_tmpId_live);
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
      _statement.release();
    }
  }

  @Override
  public List<LiveModel> searchByName(String name) {
    // Substring match on name: "news" matches "World News" because SQLite's LIKE ignores ASCII
    // case. An empty name returns every row with a non-null name, and a null name returns none.
    final String _sql = "SELECT * FROM lives WHERE name LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdLive = CursorUtil.getColumnIndexOrThrow(_cursor, "id_live");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "agent");
      final int _cursorIndexOfBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
      final int _cursorIndexOfIdTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url_topic");
      final List<LiveModel> _result = new ArrayList<LiveModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LiveModel _item;
        _item = new LiveModel();
        final String _tmpId_live;
        if (_cursor.isNull(_cursorIndexOfIdLive)) {
          _tmpId_live = null;
        } else {
          _tmpId_live = _cursor.getString(_cursorIndexOfIdLive);
        }
        _item.setIdLive(_tmpId_live);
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
      _statement.release();
    }
  }

  @Override
  public void updatePosition(String idLive, int orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateOrderStatement.acquire();
    // orderId goes to placeholder 1 because the SQL names order_id before id_live.
    _stmt.bindLong(1, orderId);
    if (idLive == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, idLive);
    }
    __db.beginTransaction();
    try {
      // Changes order_id on every row with this id_live; getFavourites sorts by this value.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      updateOrderStatement.release(_stmt);
    }
  }

  /**
   * Reports no type converter classes to Room; the insert binding calls DateConverter directly.
   */
  public static List<Class<?>> getConverterClasses() {
    return Collections.emptyList();
  }
}
