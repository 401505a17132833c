/*
 * Implements a Room database that holds a single shows table. It creates the ShowDao lazily,
 * builds the SQLite open helper that creates, migrates and validates the schema at version 4, and
 * registers the table for change tracking. The delegate callbacks run when the file is first
 * created or opened. clearAllTables empties the table and then compacts the file.
 */
package com.zallavan.livedramb.shows.db;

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

public final class ShowDatabase_Impl extends ShowDatabase {
  /**
   * Volatile so the double-checked lazy init in getShowDao() publishes a fully built DAO to other
   * threads.
   */
  private volatile ShowDao _showDao;

  /**
   * The unlocked first read is the fast path; the second check inside the lock stops two threads
   * that both saw null from creating two DAOs.
   */
  @Override
  public ShowDao getShowDao() {
    if (_showDao != null) {
      return _showDao;
    } else {
      synchronized(this) {
        if(_showDao == null) {
          _showDao = new ShowDao_Impl(this);
        }
        return _showDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps are empty and only "shows" is watched for
    // changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "shows");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _configuration) {
    // Delegate(4) sets the schema version; the two strings after the delegate are the identity
    // hashes that Room checks against room_master_table when the file opens.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shows` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `name` TEXT, `image` TEXT, `agent` TEXT, `parent_id` TEXT, `backup` TEXT, `type` TEXT)");
        // The unique index on (name, type) lets two rows share a name only if their types differ;
        // an insert that repeats both violates the constraint.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_shows_name_type` ON `shows` (`name`, `type`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Storing the identity hash lets later opens detect whether the on-disk schema matches
        // this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f39855ea9df88fbc68fe0ca33abd1092')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Dropping the table erases all rows, and registered callbacks are then told through
        // onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `shows`");
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the callbacks run, so a callback's
        // onOpen can already query through Room.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // These expected columns mirror the CREATE statement: uid is the only NOT NULL column and
        // the only primary key part (position 1), and every other column is nullable TEXT. Any
        // difference from the table read from disk, including the index, fails validation.
        final HashMap<String, TableInfo.Column> _columnsShows = new HashMap<String, TableInfo.Column>(8);
        _columnsShows.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsShows.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, 1));
        _columnsShows.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsShows.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsShows.put("agent", new TableInfo.Column("agent", "TEXT", false, 0, null, 1));
        _columnsShows.put("parent_id", new TableInfo.Column("parent_id", "TEXT", false, 0, null, 1));
        _columnsShows.put("backup", new TableInfo.Column("backup", "TEXT", false, 0, null, 1));
        _columnsShows.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShows = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShows = new HashSet<TableInfo.Index>(1);
        _indicesShows.add(new TableInfo.Index("index_shows_name_type", true, Arrays.asList("name", "type")));
        final TableInfo _infoShows = new TableInfo("shows", _columnsShows, _foreignKeysShows, _indicesShows);
        final TableInfo _existingShows = TableInfo.read(_db, "shows");
        if (! _infoShows.equals(_existingShows)) {
          return new RoomOpenHelper.ValidationResult(false, "shows(com.zallavan.livedramb.shows.db.ShowData).\n"
                  + " Expected:\n" + _infoShows + "\n"
                  + " Found:\n" + _existingShows);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f39855ea9df88fbc68fe0ca33abd1092", "aa51a3b2678c2bb854bc138a7e6a14d5");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(_configuration.context);
    _sqliteConfigBuilder.name(_configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = _configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Calling this on the main thread is refused, so it must run on a background thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `shows`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves pending changes into the main file, and then VACUUM shrinks
      // it. SQLite will not run VACUUM inside a transaction, so it is skipped while an outer
      // transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Lists the converter classes that ShowDao declares, so Room knows which ones must be supplied
    // for it.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ShowDao.class, ShowDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
