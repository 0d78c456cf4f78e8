/*
 * Builds and opens the Room database that holds the games table. createOpenHelper wires a
 * RoomOpenHelper delegate that creates the schema on a fresh database, checks an existing games
 * table against the expected columns and indexes, and records the database and starts change
 * tracking when it opens. The invalidation tracker observes only games, clearAllTables deletes its
 * rows, and gameDao lazily creates one GameDaoImpl shared by every caller of this database
 * instance.
 */
package com.galrafen.klondike.app.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class LocalDatabase_LocalRoomDatabase_Impl extends LocalDatabase.LocalRoomDatabase {
  /**
   * Declared volatile so a GameDaoImpl published by one thread in gameDao is seen fully built by
   * other threads.
   */
  public volatile LocalDatabase.GameDao _gameDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version that Room compares with the stored version to decide whether
    // migrations run. The two strings passed after the delegate are schema identity hashes, and
    // the first one is the value createAllTables writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // This DDL must stay in step with onValidateSchema and with the column names in
        // GameDaoImpl; the AUTOINCREMENT id is what the nullif(?, 0) insert relies on to assign
        // new ids.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `games` (`moves` INTEGER NOT NULL, `elapsed_time` INTEGER NOT NULL, `undo` INTEGER NOT NULL, `date` INTEGER NOT NULL, `autoComplete` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `submitted` INTEGER NOT NULL, `moves_by_hint` INTEGER, `server_id` INTEGER, `firebase_entry` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_games_server_id` ON `games` (`server_id`)");
        // Supports the getGameRecords filter on submitted and date.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_games_submitted_date` ON `games` (`submitted`, `date`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same identity hash that is passed to RoomOpenHelper, so a later open can
        // detect a changed schema by comparing the two.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5fd87f130857cfc0e6be1b9469342101')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `games`");
        // mCallbacks is null when no callbacks were registered, hence the guard before looping.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker is initialized and callbacks are notified, so
        // both see it already set.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before a migration alters tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // TableInfo.Column takes name, type, not-null flag, primary key position, default value
        // and origin; only id has primary key position 1, and the three nullable columns pass
        // false for not-null.
        final HashMap<String, TableInfo.Column> _columnsGames = new HashMap<String, TableInfo.Column>(11);
        _columnsGames.put("moves", new TableInfo.Column("moves", "INTEGER", true, 0, null, 1));
        _columnsGames.put("elapsed_time", new TableInfo.Column("elapsed_time", "INTEGER", true, 0, null, 1));
        _columnsGames.put("undo", new TableInfo.Column("undo", "INTEGER", true, 0, null, 1));
        _columnsGames.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsGames.put("autoComplete", new TableInfo.Column("autoComplete", "INTEGER", true, 0, null, 1));
        _columnsGames.put("finished", new TableInfo.Column("finished", "INTEGER", true, 0, null, 1));
        _columnsGames.put("submitted", new TableInfo.Column("submitted", "INTEGER", true, 0, null, 1));
        _columnsGames.put("moves_by_hint", new TableInfo.Column("moves_by_hint", "INTEGER", false, 0, null, 1));
        _columnsGames.put("server_id", new TableInfo.Column("server_id", "INTEGER", false, 0, null, 1));
        _columnsGames.put("firebase_entry", new TableInfo.Column("firebase_entry", "TEXT", false, 0, null, 1));
        _columnsGames.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGames = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGames = new HashSet<TableInfo.Index>(2);
        _indicesGames.add(new TableInfo.Index("index_games_server_id", false, Arrays.asList("server_id")));
        _indicesGames.add(new TableInfo.Index("index_games_submitted_date", false, Arrays.asList("submitted", "date")));
        final TableInfo _infoGames = new TableInfo("games", _columnsGames, _foreignKeysGames, _indicesGames);
        final TableInfo _existingGames = TableInfo.read(_db, "games");
        // Any difference from the table found on disk, such as a missing index or a changed
        // nullability, fails validation with a message showing both the expected and the found
        // structure.
        if (!_infoGames.equals(_existingGames)) {
          return new RoomOpenHelper.ValidationResult(false, "games(com.galrafen.klondike.app.db.DbGameInfo).\n"
                  + " Expected:\n" + _infoGames + "\n"
                  + " Found:\n" + _existingGames);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5fd87f130857cfc0e6be1b9469342101", "fd938c6ce34ed97fb879122efcfe2aac");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // Only the context is checked here; the database name is passed on exactly as given.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    // The factory from the configuration picks the concrete helper, which drives create, validate
    // and open through the callback built above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only games is observed, and there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "games");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters, so its list is empty.
    _typeConvertersMap.put(LocalDatabase.GameDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public void clearAllTables() {
    // The thread is checked before the writable database is opened. The DELETE runs inside a
    // transaction, so it commits as one change and is rolled back if it throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `games`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public LocalDatabase.GameDao gameDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check
    // inside the lock stops two threads from each building a DAO.
    if (_gameDao != null) {
      return _gameDao;
    } else {
      synchronized(this) {
        if(_gameDao == null) {
          _gameDao = new GameDaoImpl(this);
        }
        return _gameDao;
      }
    }
  }
}
