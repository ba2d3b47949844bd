/*
 * Maps MissionEntity objects to rows of the mission table and back, through the RoomDatabase
 * passed to the constructor. The constructor builds three statement adapters and one shared DELETE
 * statement once. Each write method runs one of them inside its own transaction, so a statement
 * that throws is rolled back instead of being applied halfway. Each read method acquires a pooled
 * RoomSQLiteQuery, binds its argument and runs it synchronously. It then turns each row into a
 * MissionEntity by column index, and closes the cursor and releases the query in finally.
 */
package si.cynevia.pilot.persistence.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import si.cynevia.pilot.persistence.entities.MissionEntity;
import si.cynevia.pilot.persistence.helperClasses.DateConverter;

/**
 * Room data-access implementation for the `mission` table. The `created` Date goes through the
 * DateConverter of PilotDatabase as epoch milliseconds.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MissionDao_Impl implements MissionDao {
  // Database that compiles every statement below and owns the transactions that each write method
  // opens and closes.
  private final RoomDatabase __db;

  // Holds one compiled INSERT, which insert() reuses across calls instead of preparing it each
  // time.
  private final EntityInsertionAdapter<MissionEntity> __insertionAdapterOfMissionEntity;

  // Shared by the insert, update and read code, so created is written and read through matching
  // conversions. A null returned by toTimestamp is bound as SQL NULL, and a NULL created column is
  // passed to toDate as a null Long.
  private final DateConverter __dateConverter = new DateConverter();

  // Deletes by primary key only; see deleteMission.
  private final EntityDeletionOrUpdateAdapter<MissionEntity> __deletionAdapterOfMissionEntity;

  // Rewrites every column of the row whose id matches the entity; see update.
  private final EntityDeletionOrUpdateAdapter<MissionEntity> __updateAdapterOfMissionEntity;

  // Reusable statement for deleteAll, acquired and released around each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MissionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMissionEntity = new EntityInsertionAdapter<MissionEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a fresh id; OR REPLACE overwrites
        // the row that already has a nonzero id.
        return "INSERT OR REPLACE INTO `mission` (`name`,`created`,`type`,`projectId`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      // Binding order must follow the column list in createQuery: name, created, type, projectId,
      // then id. Nullable fields take an explicit bindNull because binding a null string to an
      // Android statement throws.
      @Override
      public void bind(SupportSQLiteStatement stmt, MissionEntity value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        // created is first turned into a Long, so that a missing date can be stored as NULL rather
        // than as a number.
        final Long _tmp;
        _tmp = __dateConverter.toTimestamp(value.getCreated());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        // projectId comes from a primitive long, so it is always bound and never stored as NULL by
        // this statement.
        stmt.bindLong(4, value.getProject_id());
        // Pairs with nullif in the query. An entity with id 0 gets a fresh row on every insert, so
        // callers must keep the id that insert returns in order to address that row later.
        stmt.bindLong(5, value.getId());
      }
    };
    this.__deletionAdapterOfMissionEntity = new EntityDeletionOrUpdateAdapter<MissionEntity>(__db) {
      @Override
      public String createQuery() {
        // The settings and vertex rows of the mission go with it through their ON DELETE CASCADE.
        return "DELETE FROM `mission` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MissionEntity value) {
        // Only the id reaches the statement, so an entity with outdated fields still deletes the
        // row that carries its id.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMissionEntity = new EntityDeletionOrUpdateAdapter<MissionEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR IGNORE, a change that would break a constraint skips the row without any
        // exception, and update() gives the caller no sign of it.
        return "UPDATE OR IGNORE `mission` SET `name` = ?,`created` = ?,`type` = ?,`projectId` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MissionEntity value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        final Long _tmp;
        _tmp = __dateConverter.toTimestamp(value.getCreated());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        stmt.bindLong(4, value.getProject_id());
        // The id is bound twice: slot 5 writes the id column and slot 6 selects the row in WHERE.
        // Both hold the same value, so update never changes a mission's id, and an entity whose id
        // has no row changes nothing.
        stmt.bindLong(5, value.getId());
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so one execution empties the whole table.
        return "DELETE FROM mission";
      }
    };
  }

  @Override
  public long insert(final MissionEntity mission) {
    // Refuses to run inside a suspending transaction, like every other method here.
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back before the exception leaves this method.
    __db.beginTransaction();
    try {
      // The returned value is the rowid of the inserted row, which is the mission id.
      long _result = __insertionAdapterOfMissionEntity.insertAndReturnId(mission);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMission(final MissionEntity mission) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of deleted rows, which is dropped here. Deleting a mission that
      // is not stored is a silent no-op.
      __deletionAdapterOfMissionEntity.handle(mission);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MissionEntity mission) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of updated rows is dropped too, so an update that matches nothing, or is
      // ignored, looks the same to the caller as one that succeeds.
      __updateAdapterOfMissionEntity.handle(mission);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after endTransaction in
    // finally, so it goes back for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<MissionEntity> getAll() {
    final String _sql = "SELECT * FROM mission";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as returned rather than a copied one, and null means the query
    // takes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name once per query, so the table's column order does not
      // matter. A missing column throws before any row is read.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // getCount gives the exact row count, so the list never grows while it fills. An empty table
      // yields an empty list, never null.
      final List<MissionEntity> _result = new ArrayList<MissionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MissionEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Date _tmpCreated;
        final Long _tmp;
        // getLong cannot report NULL, so the column is tested first and only a stored value is
        // read. For example, a stored 1000 becomes a Long of 1000 handed to toDate.
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreated);
        }
        _tmpCreated = __dateConverter.toDate(_tmp);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final long _tmpProject_id;
        _tmpProject_id = _cursor.getLong(_cursorIndexOfProjectId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // Arguments go in constructor order: name, created, type, projectId, id.
        _item = new MissionEntity(_tmpName,_tmpCreated,_tmpType,_tmpProject_id,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the query object to Room's shared pool, so it must not be touched after
      // this.
      _statement.release();
    }
  }

  @Override
  public MissionEntity getMission(final long id) {
    final String _sql = "SELECT * FROM mission WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Argument indexes start at 1, matching the single ? in the query.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final MissionEntity _result;
      // moveToFirst is false when no mission has that id, and the method then returns null, so
      // callers must check for it.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Date _tmpCreated;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreated);
        }
        _tmpCreated = __dateConverter.toDate(_tmp);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final long _tmpProject_id;
        _tmpProject_id = _cursor.getLong(_cursorIndexOfProjectId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new MissionEntity(_tmpName,_tmpCreated,_tmpType,_tmpProject_id,_tmpId);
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
  public MissionEntity getFirstForProject(final long id) {
    // LIMIT 1 without ORDER BY leaves it to SQLite which mission comes back when a project has
    // several. Only getLastForProject fixes the choice, by picking the highest id.
    final String _sql = "SELECT * FROM mission WHERE projectId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final MissionEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Date _tmpCreated;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreated);
        }
        _tmpCreated = __dateConverter.toDate(_tmp);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final long _tmpProject_id;
        _tmpProject_id = _cursor.getLong(_cursorIndexOfProjectId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new MissionEntity(_tmpName,_tmpCreated,_tmpType,_tmpProject_id,_tmpId);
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
  public MissionEntity getLastForProject(final long id) {
    // Sorting by id descending returns the mission with the highest id. For a project whose
    // missions have ids 3, 7 and 12, the result is 12.
    final String _sql = "SELECT * FROM mission WHERE projectId = ? ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final MissionEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Date _tmpCreated;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreated);
        }
        _tmpCreated = __dateConverter.toDate(_tmp);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final long _tmpProject_id;
        _tmpProject_id = _cursor.getLong(_cursorIndexOfProjectId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new MissionEntity(_tmpName,_tmpCreated,_tmpType,_tmpProject_id,_tmpId);
      } else {
        // Also null when the project has no missions or does not exist.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MissionEntity> getMissionsForProject(final long id) {
    // There is no ORDER BY, so list order is whatever SQLite produces; a project with no missions
    // gives an empty list.
    final String _sql = "SELECT * FROM mission WHERE projectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<MissionEntity> _result = new ArrayList<MissionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MissionEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Date _tmpCreated;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreated);
        }
        _tmpCreated = __dateConverter.toDate(_tmp);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final long _tmpProject_id;
        _tmpProject_id = _cursor.getLong(_cursorIndexOfProjectId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new MissionEntity(_tmpName,_tmpCreated,_tmpType,_tmpProject_id,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
