/*
 * Room data access for the games table, with every query or update run off the calling thread
 * through CoroutineRoom and its result handed to a Kotlin suspend caller through the Continuation
 * parameter. The constructor builds one insertion adapter and three shared UPDATE statements over
 * the same RoomDatabase. Each write acquires its cached statement, binds arguments, runs it inside
 * a database transaction and releases the statement again. Reads bind a RoomSQLiteQuery, map
 * cursor rows back to DbGameInfo objects or plain dates, and close the cursor and release the
 * query before returning.
 */
package com.galrafen.klondike.app.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomSQLiteQuery;
import room.CoroutineRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import app.daily.DbGameInfo;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class GameDaoImpl implements LocalDatabase.GameDao {
  /**
   * The database that every statement, transaction and query here runs against; the constructor
   * passes this same instance to each statement it builds.
   */
  public final RoomDatabase __db;

  /**
   * Builds and binds the INSERT for a DbGameInfo; insertGameRecord is its only caller in this
   * class.
   */
  public final InsertionAdapter<DbGameInfo> __insertionAdapterOfDbGameInfo;

  /**
   * Each of these three caches one compiled UPDATE, so every acquire must be matched by a release
   * or the next call cannot reuse it.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateDate;

  public final SharedSQLiteStatement __preparedStmtOfUpdateSubmitted;

  public final SharedSQLiteStatement __preparedStmtOfUpdateServerId;

  /**
   * An EntityInsertionAdapter whose bind() this DAO may call itself (it is protected in Room).
   */
  public abstract static class InsertionAdapter<T> extends EntityInsertionAdapter<T> {
    public InsertionAdapter(RoomDatabase database) {
      super(database);
    }

    @Override
    public abstract void bind(SupportSQLiteStatement statement, T entity);
  }

  public GameDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbGameInfo = new InsertionAdapter<DbGameInfo>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind indexes 1 to 11 used in bind below. nullif(?, 0) turns a
        // recordId of 0 into NULL so SQLite assigns the next AUTOINCREMENT id, while any other
        // value is inserted as the id itself, and OR ABORT makes a clash with an existing id fail
        // the statement: recordId 0 gets a fresh id, recordId 7 inserts id 7 or fails if row 7
        // already exists.
        return "INSERT OR ABORT INTO `games` (`moves`,`elapsed_time`,`undo`,`date`,`autoComplete`,`finished`,`submitted`,`moves_by_hint`,`server_id`,`firebase_entry`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DbGameInfo entity) {
        // Indexes must follow the column order in createQuery; because most columns are INTEGER,
        // swapping two would store values in the wrong columns without any error.
        statement.bindLong(1, entity.moves);
        statement.bindLong(2, entity.elapsedTime);
        statement.bindLong(3, entity.undoCount);
        statement.bindLong(4, entity.date);
        final int _tmp;
        // Booleans are stored as 1 or 0 in INTEGER columns; getGameRecords reads any nonzero value
        // back as true.
        _tmp = entity.autoComplete ? 1 : 0;
        statement.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = entity.finished ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = entity.submitted ? 1 : 0;
        statement.bindLong(7, _tmp_2);
        // The three nullable fields bind SQL NULL instead of unboxing, which would throw
        // NullPointerException for a null Integer, Long or String.
        if (entity.movesByHint == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.movesByHint);
        }
        if (entity.serverId == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.serverId);
        }
        if (entity.firebaseEntry == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.firebaseEntry);
        }
        // Bound last to the nullif placeholder, so a recordId of 0 here lets the database choose
        // the id.
        statement.bindLong(11, entity.recordId);
      }
    };
    this.__preparedStmtOfUpdateDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE games SET date = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSubmitted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE games SET submitted = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateServerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE games SET server_id = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object updateGameDate(final long id, final long date,
      Continuation<? super Unit> continuation) {
    // Follows the Kotlin suspend convention: the returned Object is either the result or a
    // suspension marker, and the Callable runs later with the true flag telling CoroutineRoom the
    // work is transactional.
    return CoroutineRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDate.acquire();
        // The query names date before id, so date binds to placeholder 1 and id to placeholder 2.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, date);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        // Checks the thread before any transaction is opened, so a wrong-thread call fails without
        // touching the database.
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
          // A row id that matches nothing updates zero rows without raising an error, and the
          // affected-row count is discarded.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction commits only when setTransactionSuccessful ran; if executeUpdateDelete
          // throws, the change is rolled back and the exception propagates after the finally
          // block.
          __db.endTransaction();
          // Hand the cached statement back for reuse
          __preparedStmtOfUpdateDate.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateSubmitted(final long id, final boolean submitted,
      Continuation<? super Unit> continuation) {
    return CoroutineRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSubmitted.acquire();
        int _argIndex = 1;
        final int _tmp;
        // Uses the same 1 or 0 encoding as the insert, so updateSubmitted(id, true) stores 1 and
        // drops that row from later getGameRecords results, which filter on submitted = 0.
        _tmp = submitted ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Hand the cached statement back for reuse
          __preparedStmtOfUpdateSubmitted.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateServerId(final long id, final long serverId,
      Continuation<? super Unit> continuation) {
    return CoroutineRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateServerId.acquire();
        int _argIndex = 1;
        // serverId is always bound as a number, so this method can set server_id but cannot put
        // NULL back into it.
        _stmt.bindLong(_argIndex, serverId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Hand the cached statement back for reuse
          __preparedStmtOfUpdateServerId.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object insertGameRecord(final DbGameInfo record, Continuation<? super Long> continuation) {
    return CoroutineRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Unlike the updates, the statement is acquired inside the transaction, and it is released
        // on both the success path and the failure path before the transaction ends.
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
          final SupportSQLiteStatement _stmt = __insertionAdapterOfDbGameInfo.acquire();
          final long _result;
          try {
            __insertionAdapterOfDbGameInfo.bind(_stmt, record);
            // Returns the row id of the inserted record, which is the newly assigned AUTOINCREMENT
            // value when recordId was 0.
            _result = _stmt.executeInsert();
          } catch (Throwable _error) {
            __insertionAdapterOfDbGameInfo.release(_stmt);
            // Rethrown after the release so the finally block's endTransaction rolls the insert
            // back.
            throw _error;
          }
          // Hand the cached statement back for reuse
          __insertionAdapterOfDbGameInfo.release(_stmt);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getGameRecords(long date, Continuation<? super List<DbGameInfo>> continuation) {
    // Selects rows not yet submitted whose date is at or after the argument, the same pair of
    // columns the submitted/date index covers; for example, date 1000 returns unsubmitted rows
    // dated 1000 or later.
    final String _sql = "SELECT * FROM games WHERE submitted = 0 AND date >= ?";
    // The query is bound here on the calling thread before the Callable runs, and the Callable
    // releases it once it has finished reading.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, date);
    // The false flag and the CancellationSignal let this read run outside a transaction and be
    // abandoned if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutineRoom.execute(__db, false, _cancellationSignal, new Callable<List<DbGameInfo>>() {
      @Override
      public List<DbGameInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order of SELECT * does not matter, and a
          // missing column throws instead of silently reading the wrong one.
          final int _cursorIndexOfMoves = CursorUtil.getColumnIndexOrThrow(_cursor, "moves");
          final int _cursorIndexOfElapsedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "elapsed_time");
          final int _cursorIndexOfUndoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "undo");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfAutoComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "autoComplete");
          final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
          final int _cursorIndexOfSubmitted = CursorUtil.getColumnIndexOrThrow(_cursor, "submitted");
          final int _cursorIndexOfMovesByHint = CursorUtil.getColumnIndexOrThrow(_cursor, "moves_by_hint");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final int _cursorIndexOfFirebaseEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "firebase_entry");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Presized from the row count; no matching rows yields an empty list, not null.
          final List<DbGameInfo> _result = new ArrayList<DbGameInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbGameInfo _item;
            final int _tmpMoves;
            _tmpMoves = _cursor.getInt(_cursorIndexOfMoves);
            final long _tmpElapsedTime;
            _tmpElapsedTime = _cursor.getLong(_cursorIndexOfElapsedTime);
            final int _tmpUndoCount;
            _tmpUndoCount = _cursor.getInt(_cursorIndexOfUndoCount);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final boolean _tmpAutoComplete;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoComplete);
            _tmpAutoComplete = _tmp != 0;
            final boolean _tmpFinished;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFinished);
            _tmpFinished = _tmp_1 != 0;
            final boolean _tmpSubmitted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSubmitted);
            _tmpSubmitted = _tmp_2 != 0;
            final Integer _tmpMovesByHint;
            // Nullable columns are tested with isNull first, because getInt and getLong would turn
            // NULL into 0 and lose the difference.
            if (_cursor.isNull(_cursorIndexOfMovesByHint)) {
              _tmpMovesByHint = null;
            } else {
              _tmpMovesByHint = _cursor.getInt(_cursorIndexOfMovesByHint);
            }
            final Long _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            }
            final String _tmpFirebaseEntry;
            if (_cursor.isNull(_cursorIndexOfFirebaseEntry)) {
              _tmpFirebaseEntry = null;
            } else {
              _tmpFirebaseEntry = _cursor.getString(_cursorIndexOfFirebaseEntry);
            }
            final long _tmpRecordId;
            _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
            // The constructor arguments are positional, so this order must match the DbGameInfo
            // constructor exactly.
            _item = new DbGameInfo(_tmpMoves,_tmpElapsedTime,_tmpUndoCount,_tmpDate,_tmpAutoComplete,_tmpFinished,_tmpSubmitted,_tmpMovesByHint,_tmpServerId,_tmpFirebaseEntry,_tmpRecordId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the query released even if mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getDateBefore(long id, Continuation<? super List<Long>> continuation) {
    // ORDER BY id DESC with LIMIT 1 picks the date of the nearest lower id, so the list holds at
    // most one element and is empty when no row has a smaller id; with ids 3, 5 and 9, passing 9
    // returns the date of row 5.
    final String _sql = "SELECT date FROM games WHERE id < ? ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutineRoom.execute(__db, false, _cancellationSignal, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Long _item;
            // Column 0 is the only selected column, date.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
