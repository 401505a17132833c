/*
 * Defines the on-disk schema of the lives and topics tables and hands out the two DAO
 * implementations. f(config) wraps an open callback in q0. Its a creates both tables, the lives
 * indices and the room_master_table row, and its b drops both tables. Its g builds an expected
 * description of each table, compares it with what g_2.a reads from the database, and fails with
 * an Expected/Found message on the first mismatch. The identity hash written by a is the same
 * first string passed to q0, so a schema change must update the CREATE statements, g and that hash
 * together.
 */
package com.zallavan.livedrama.db;

import androidx.room.g0;
import androidx.room.q0;
import androidx.room.x0.g_2;
import androidx.room.z;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LiveDatabase_Impl extends LiveDatabase {
  /**
   * Volatile so that the unsynchronised first check in getLiveDao sees a fully constructed
   * instance published by another thread.
   */
  private volatile LiveDao _liveDao;

  private volatile TopicDao _topicDao;

  @Override
  protected d.s.a.c_2 f(z config) {
    final q0 _openCallback = new q0(config, new q0.a(8) {
      @Override
      public void a(d.s.a.b _db) {
        // This column list must stay in step with the column map in g below, where names, types
        // and NOT NULL flags are compared; changing one side alone makes g report lives as
        // mismatched.
        _db.k("CREATE TABLE IF NOT EXISTS `lives` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` INTEGER NOT NULL, `id_live` TEXT, `name` TEXT, `url` TEXT, `img_url` TEXT, `type` TEXT, `agent` TEXT, `backup` TEXT, `id_topic` TEXT, `name_topic` TEXT, `img_url_topic` TEXT, `is_favorite` INTEGER NOT NULL, `last_play_time` TEXT, `last_source` INTEGER NOT NULL)");
        // Four indices on lives, one of them composite over (id_topic, type); g expects exactly
        // these names and column lists.
        _db.k("CREATE INDEX IF NOT EXISTS `index_lives_id_topic_type` ON `lives` (`id_topic`, `type`)");
        _db.k("CREATE INDEX IF NOT EXISTS `index_lives_id_live` ON `lives` (`id_live`)");
        _db.k("CREATE INDEX IF NOT EXISTS `index_lives_name` ON `lives` (`name`)");
        _db.k("CREATE INDEX IF NOT EXISTS `index_lives_is_favorite` ON `lives` (`is_favorite`)");
        // topics gets no index, matching the empty index set g expects for it.
        _db.k("CREATE TABLE IF NOT EXISTS `topics` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_topic` TEXT, `name_topic` TEXT, `img_url_topic` TEXT, `type` TEXT)");
        _db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row in room_master_table however often
        // this runs.
        _db.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e0e98efaed8bea1a6cdfc33fe0c8fd84')");
      }

      @Override
      public void b(d.s.a.b _db) {
        // Both tables are dropped before the registered callbacks run their b, so those callbacks
        // see a database without lives or topics.
        _db.k("DROP TABLE IF EXISTS `lives`");
        _db.k("DROP TABLE IF EXISTS `topics`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(d.s.a.b _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(d.s.a.b _db) {
        // mDatabase is set before p and the callbacks' c run, so anything they trigger finds it
        // already assigned.
        mDatabase = _db;
        p(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(d.s.a.b _db) {
      }

      @Override
      public void f(d.s.a.b _db) {
        androidx.room.x0.c_2.a(_db);
      }

      @Override
      protected q0.b g(d.s.a.b _db) {
        final HashMap<String, g_2.a> _columnsLives = new HashMap<String, g_2.a>(15);
        // The third argument is true for exactly the columns declared NOT NULL in the CREATE
        // statement (uid, order_id, is_favorite, last_source), and uid alone gets 1 as the fourth
        // argument.
        _columnsLives.put("uid", new g_2.a("uid", "INTEGER", true, 1, null, 1));
        _columnsLives.put("order_id", new g_2.a("order_id", "INTEGER", true, 0, null, 1));
        _columnsLives.put("id_live", new g_2.a("id_live", "TEXT", false, 0, null, 1));
        _columnsLives.put("name", new g_2.a("name", "TEXT", false, 0, null, 1));
        _columnsLives.put("url", new g_2.a("url", "TEXT", false, 0, null, 1));
        _columnsLives.put("img_url", new g_2.a("img_url", "TEXT", false, 0, null, 1));
        _columnsLives.put("type", new g_2.a("type", "TEXT", false, 0, null, 1));
        _columnsLives.put("agent", new g_2.a("agent", "TEXT", false, 0, null, 1));
        _columnsLives.put("backup", new g_2.a("backup", "TEXT", false, 0, null, 1));
        _columnsLives.put("id_topic", new g_2.a("id_topic", "TEXT", false, 0, null, 1));
        _columnsLives.put("name_topic", new g_2.a("name_topic", "TEXT", false, 0, null, 1));
        _columnsLives.put("img_url_topic", new g_2.a("img_url_topic", "TEXT", false, 0, null, 1));
        _columnsLives.put("is_favorite", new g_2.a("is_favorite", "INTEGER", true, 0, null, 1));
        _columnsLives.put("last_play_time", new g_2.a("last_play_time", "TEXT", false, 0, null, 1));
        _columnsLives.put("last_source", new g_2.a("last_source", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysLives = new HashSet<g_2.b>(0);
        final HashSet<g_2.d_2> _indicesLives = new HashSet<g_2.d_2>(4);
        _indicesLives.add(new g_2.d_2("index_lives_id_topic_type", false, Arrays.asList("id_topic", "type")));
        _indicesLives.add(new g_2.d_2("index_lives_id_live", false, Arrays.asList("id_live")));
        _indicesLives.add(new g_2.d_2("index_lives_name", false, Arrays.asList("name")));
        _indicesLives.add(new g_2.d_2("index_lives_is_favorite", false, Arrays.asList("is_favorite")));
        final g_2 _infoLives = new g_2("lives", _columnsLives, _foreignKeysLives, _indicesLives);
        final g_2 _existingLives = g_2.a(_db, "lives");
        // On a mismatch the method returns here and topics is never examined; the message reads
        // lives(com.zallavan.livedrama.db.LiveData). followed by the Expected and Found
        // descriptions.
        if (!_infoLives.equals(_existingLives)) {
          return new q0.b(false, "lives(com.zallavan.livedrama.db.LiveData).\n"
                  + " Expected:\n" + _infoLives + "\n"
                  + " Found:\n" + _existingLives);
        }
        final HashMap<String, g_2.a> _columnsTopics = new HashMap<String, g_2.a>(5);
        _columnsTopics.put("uid", new g_2.a("uid", "INTEGER", true, 1, null, 1));
        _columnsTopics.put("id_topic", new g_2.a("id_topic", "TEXT", false, 0, null, 1));
        _columnsTopics.put("name_topic", new g_2.a("name_topic", "TEXT", false, 0, null, 1));
        _columnsTopics.put("img_url_topic", new g_2.a("img_url_topic", "TEXT", false, 0, null, 1));
        _columnsTopics.put("type", new g_2.a("type", "TEXT", false, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysTopics = new HashSet<g_2.b>(0);
        final HashSet<g_2.d_2> _indicesTopics = new HashSet<g_2.d_2>(0);
        final g_2 _infoTopics = new g_2("topics", _columnsTopics, _foreignKeysTopics, _indicesTopics);
        final g_2 _existingTopics = g_2.a(_db, "topics");
        if (!_infoTopics.equals(_existingTopics)) {
          return new q0.b(false, "topics(com.zallavan.livedrama.db.TopicData).\n"
                  + " Expected:\n" + _infoTopics + "\n"
                  + " Found:\n" + _existingTopics);
        }
        // Success carries a null message and is reached only when both tables matched.
        return new q0.b(true, null);
      }
    }, "e0e98efaed8bea1a6cdfc33fe0c8fd84", "df5330e81c76e5be7f43d9f64b93ba63");
    // The config is built from config.b, given config.c and the open callback above, then passed
    // to config.a.a, whose result is returned unchanged.
    final d.s.a.c_2.b.a _sqliteConfigBuilder = d.s.a.c_2.b.a(config.b);
    _sqliteConfigBuilder.c(config.c);
    _sqliteConfigBuilder.b(_openCallback);
    final d.s.a.c_2.b _sqliteConfig = _sqliteConfigBuilder.a();
    final d.s.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g0 e() {
    // No shadow tables or views exist, so both maps are empty and only lives and topics are
    // listed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new g0(this, _shadowTablesMap, _viewTables, "lives","topics");
  }

  @Override
  public LiveDao getLiveDao() {
    // Double-checked creation: once the field is set, callers return without locking, and the null
    // test is repeated inside the lock so two racing threads still build only one LiveDao_Impl.
    if (_liveDao != null) {
      return _liveDao;
    } else {
      synchronized(this) {
        if(_liveDao == null) {
          _liveDao = new LiveDao_Impl(this);
        }
        return _liveDao;
      }
    }
  }

  @Override
  public TopicDao getTopicDao() {
    // Same double-checked pattern as getLiveDao, locking on the same database instance.
    if (_topicDao != null) {
      return _topicDao;
    } else {
      synchronized(this) {
        if(_topicDao == null) {
          _topicDao = new TopicDao_Impl(this);
        }
        return _topicDao;
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> k() {
    // Keyed by DAO interface; TopicDao maps to the empty list from TopicDao_Impl.getDependencies.
    final HashMap<Class<?>, List<Class<?>>> _result = new HashMap<Class<?>, List<Class<?>>>();
    _result.put(LiveDao.class, LiveDao_Impl.getRequiredConverters());
    _result.put(TopicDao.class, TopicDao_Impl.getDependencies());
    return _result;
  }
}
