/*
 * Defines the database behind the `lives` and `topics` tables and hands out one DAO object of each
 * kind per instance. createOpenHelper wraps a RoomOpenHelper delegate in the platform helper from
 * `config`; the delegate creates, drops and checks the schema when the file is opened. onOpen
 * stores the database handle before the invalidation tracker starts; the tracker watches both
 * tables. clearAllTables empties both tables in one transaction, then compacts the file.
 */
package com.zallavan.livedramb.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LiveDatabase_Impl extends LiveDatabase {
  // Built on the first getLiveDao call and then reused; volatile so the unlocked first read in
  // getLiveDao sees a fully built object.
  private volatile LiveDao _liveDao;

  private volatile TopicDao _topicDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 8; opening a file with another version goes through migration, and if that
    // fails, through the destructive path in dropAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only uid, order_id, is_favorite and last_source are NOT NULL, and onValidateSchema
        // expects exactly those flags. AUTOINCREMENT keeps SQLite from reusing a uid after its row
        // is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lives` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` INTEGER NOT NULL, `id_live` TEXT, `name` TEXT, `url` TEXT, `img_url` TEXT, `type` TEXT, `agent` TEXT, `backup` TEXT, `id_topic` TEXT, `name_topic` TEXT, `img_url_topic` TEXT, `is_favorite` INTEGER NOT NULL, `last_play_time` TEXT, `last_source` INTEGER NOT NULL)");
        // The leading column is id_topic, so this index serves filters on id_topic alone or on
        // id_topic together with type, but not on type alone.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lives_id_topic_type` ON `lives` (`id_topic`, `type`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lives_id_live` ON `lives` (`id_live`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lives_name` ON `lives` (`name`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lives_is_favorite` ON `lives` (`is_favorite`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `topics` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_topic` TEXT, `name_topic` TEXT, `img_url_topic` TEXT, `type` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Fixed row id 42 with INSERT OR REPLACE keeps exactly one row holding the schema's
        // identity hash, overwritten on each create.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e0e98efaed8bea1a6cdfc33fe0c8fd84')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is not dropped here; its single row is overwritten when
        // createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `lives`");
        _db.execSQL("DROP TABLE IF EXISTS `topics`");
        // The callback list is null when none were registered; each registered callback hears of
        // the data loss only after both tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the file is first created, after createAllTables, so callbacks can seed
        // rows into the new tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before internalInitInvalidationTracker and the callbacks run, so
        // code they trigger sees an open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected `lives` layout, kept in step with createAllTables. The arguments are column
        // name, SQL type, NOT NULL flag and primary-key position (1 for uid, 0 for the rest), with
        // no default value.
        final HashMap<String, TableInfo.Column> _columnsLives = new HashMap<String, TableInfo.Column>(15);
        _columnsLives.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsLives.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 0, null, 1));
        _columnsLives.put("id_live", new TableInfo.Column("id_live", "TEXT", false, 0, null, 1));
        _columnsLives.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsLives.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsLives.put("img_url", new TableInfo.Column("img_url", "TEXT", false, 0, null, 1));
        _columnsLives.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsLives.put("agent", new TableInfo.Column("agent", "TEXT", false, 0, null, 1));
        _columnsLives.put("backup", new TableInfo.Column("backup", "TEXT", false, 0, null, 1));
        _columnsLives.put("id_topic", new TableInfo.Column("id_topic", "TEXT", false, 0, null, 1));
        _columnsLives.put("name_topic", new TableInfo.Column("name_topic", "TEXT", false, 0, null, 1));
        _columnsLives.put("img_url_topic", new TableInfo.Column("img_url_topic", "TEXT", false, 0, null, 1));
        _columnsLives.put("is_favorite", new TableInfo.Column("is_favorite", "INTEGER", true, 0, null, 1));
        _columnsLives.put("last_play_time", new TableInfo.Column("last_play_time", "TEXT", false, 0, null, 1));
        _columnsLives.put("last_source", new TableInfo.Column("last_source", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLives = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLives = new HashSet<TableInfo.Index>(4);
        _indicesLives.add(new TableInfo.Index("index_lives_id_topic_type", false, Arrays.asList("id_topic", "type")));
        _indicesLives.add(new TableInfo.Index("index_lives_id_live", false, Arrays.asList("id_live")));
        _indicesLives.add(new TableInfo.Index("index_lives_name", false, Arrays.asList("name")));
        _indicesLives.add(new TableInfo.Index("index_lives_is_favorite", false, Arrays.asList("is_favorite")));
        final TableInfo _infoLives = new TableInfo("lives", _columnsLives, _foreignKeysLives, _indicesLives);
        // TableInfo.read inspects the schema actually in the file. Any difference in columns,
        // types, nullability, key position or indices fails the open, and the message names the
        // entity class and shows both layouts. `topics` is checked only if `lives` passes.
        final TableInfo _existingLives = TableInfo.read(_db, "lives");
        if (! _infoLives.equals(_existingLives)) {
          return new RoomOpenHelper.ValidationResult(false, "lives(com.zallavan.livedramb.db.LiveData).\n"
                  + " Expected:\n" + _infoLives + "\n"
                  + " Found:\n" + _existingLives);
        }
        final HashMap<String, TableInfo.Column> _columnsTopics = new HashMap<String, TableInfo.Column>(5);
        _columnsTopics.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsTopics.put("id_topic", new TableInfo.Column("id_topic", "TEXT", false, 0, null, 1));
        _columnsTopics.put("name_topic", new TableInfo.Column("name_topic", "TEXT", false, 0, null, 1));
        _columnsTopics.put("img_url_topic", new TableInfo.Column("img_url_topic", "TEXT", false, 0, null, 1));
        _columnsTopics.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTopics = new HashSet<TableInfo.ForeignKey>(0);
        // `topics` declares no foreign keys or indices, so the file's table must also have none.
        final HashSet<TableInfo.Index> _indicesTopics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTopics = new TableInfo("topics", _columnsTopics, _foreignKeysTopics, _indicesTopics);
        final TableInfo _existingTopics = TableInfo.read(_db, "topics");
        if (! _infoTopics.equals(_existingTopics)) {
          return new RoomOpenHelper.ValidationResult(false, "topics(com.zallavan.livedramb.db.TopicData).\n"
                  + " Expected:\n" + _infoTopics + "\n"
                  + " Found:\n" + _existingTopics);
        }
        // Reached only when both tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e0e98efaed8bea1a6cdfc33fe0c8fd84", "df5330e81c76e5be7f43d9f64b93ba63");
    // The helper is named after config.name and built by the factory carried in config. Its
    // callback runs creation, migration and validation the first time the database is opened.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so the tracker watches only the two named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "lives","topics");
  }

  @Override
  public LiveDao getLiveDao() {
    // Unlocked fast path for the common case. The lock and second null check make two threads
    // racing on the first call share one instance.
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
    // Same lazy, double-checked creation as getLiveDao, for the topics DAO.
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
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or neither does.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `lives`");
      _db.execSQL("DELETE FROM `topics`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction closes, a full WAL checkpoint and VACUUM shrink the file. VACUUM is
      // skipped while an enclosing transaction is still open, because SQLite refuses to vacuum
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports; TopicDao_Impl
    // reports an empty list.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LiveDao.class, LiveDao_Impl.getConverterClasses());
    _typeConvertersMap.put(TopicDao.class, TopicDao_Impl.getDependencies());
    return _typeConvertersMap;
  }
}
