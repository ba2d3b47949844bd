/*
 * Stores VertexEntity rows in the SQLite `vertex` table through Room and reads them back. An
 * optional Coordinates value is split into a latitude column and a longitude column. The
 * constructor builds reusable statements for insert, delete, update, per-mission delete and
 * delete-all, all bound to the given RoomDatabase. Each write method runs its one statement inside
 * its own transaction, which is closed in a finally block. The three query methods turn rows back
 * into entities the same way: they find the column indexes by name, read each field, and rebuild
 * Coordinates unless both coordinate columns are NULL.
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
import java.util.List;

import si.cynevia.pilot.persistence.entities.VertexEntity;
import si.cynevia.pilot.persistence.helperClasses.Coordinates;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VertexDao_Impl implements VertexDao {
  // The database that every adapter and statement below is bound to; every method checks
  // transaction state and opens its transaction or query through it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VertexEntity> __insertionAdapterOfVertexEntity;

  private final EntityDeletionOrUpdateAdapter<VertexEntity> __deletionAdapterOfVertexEntity;

  private final EntityDeletionOrUpdateAdapter<VertexEntity> __updateAdapterOfVertexEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteForMission;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public VertexDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVertexEntity = new EntityInsertionAdapter<VertexEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR IGNORE skips, without error, a row that breaks a constraint. nullif(?, 0)
        // turns an id of 0 into NULL before it reaches vertex_id, so an entity with id 0 is stored
        // with a NULL key while id 42 is stored as 42.
        return "INSERT OR IGNORE INTO `vertex` (`index`,`customIdentifier`,`type`,`mission_id`,`vertex_id`,`latitude`,`longitude`) VALUES (?,?,?,?,nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VertexEntity value) {
        // Parameter positions 1 to 7 must match the column list in the query; changing the order
        // on one side only would write values into the wrong columns.
        stmt.bindLong(1, value.getIndex());
        // Null strings are bound explicitly as SQL NULL instead of being passed to bindString.
        if (value.getCustomIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCustomIdentifier());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        stmt.bindLong(4, value.getMission_id());
        stmt.bindLong(5, value.getId());
        // A null Coordinates stores NULL in both latitude and longitude; the readers turn that
        // pair back into a null Coordinates.
        final Coordinates _tmpCoordinates = value.getCoordinates();
        if (_tmpCoordinates != null) {
          stmt.bindDouble(6, _tmpCoordinates.getLatitude());
          stmt.bindDouble(7, _tmpCoordinates.getLongitude());
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
      }
    };
    this.__deletionAdapterOfVertexEntity = new EntityDeletionOrUpdateAdapter<VertexEntity>(__db) {
      @Override
      public String createQuery() {
        // Only vertex_id identifies the row to delete, so the entity's other fields play no part.
        return "DELETE FROM `vertex` WHERE `vertex_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VertexEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfVertexEntity = new EntityDeletionOrUpdateAdapter<VertexEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE means that if the new values clash with a unique constraint held by
        // another row, SQLite deletes that other row instead of failing the update.
        return "UPDATE OR REPLACE `vertex` SET `index` = ?,`customIdentifier` = ?,`type` = ?,`mission_id` = ?,`vertex_id` = ?,`latitude` = ?,`longitude` = ? WHERE `vertex_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VertexEntity value) {
        stmt.bindLong(1, value.getIndex());
        if (value.getCustomIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCustomIdentifier());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        stmt.bindLong(4, value.getMission_id());
        // The id is bound both here and as the WHERE parameter 8, so the key column is rewritten
        // to its current value and the row is found by that same id.
        stmt.bindLong(5, value.getId());
        final Coordinates _tmpCoordinates = value.getCoordinates();
        if (_tmpCoordinates != null) {
          stmt.bindDouble(6, _tmpCoordinates.getLatitude());
          stmt.bindDouble(7, _tmpCoordinates.getLongitude());
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
        // The WHERE key; it comes from the entity itself, so an id that is not in the table
        // updates zero rows.
        stmt.bindLong(8, value.getId());
      }
    };
    // A SharedSQLiteStatement is compiled once and lent out through acquire and release, so each
    // caller must release it after use.
    this.__preparedStmtOfDeleteForMission = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM vertex WHERE mission_id == ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM vertex";
      }
    };
  }

  @Override
  public void insert(final VertexEntity vertexEntity) {
    // Throws if the caller is inside a suspending transaction; the same check comes first in every
    // method here.
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is never reached, and endTransaction in the
    // finally block rolls the work back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVertexEntity.insert(vertexEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVertex(final VertexEntity vertexEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() returns the number of rows affected, but that count is dropped here; deleting an
      // entity that is not stored does nothing and raises no error.
      __deletionAdapterOfVertexEntity.handle(vertexEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final VertexEntity vertexEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, updating an id that is not in the table affects no rows and reports
      // nothing to the caller.
      __updateAdapterOfVertexEntity.handle(vertexEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteForMission(final long missionId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts. The release in the
    // finally block gives it back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteForMission.acquire();
    int _argIndex = 1;
    // A missionId with no vertices deletes zero rows without error.
    _stmt.bindLong(_argIndex, missionId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release happens after endTransaction so the statement stays held until the transaction is
      // fully closed.
      __preparedStmtOfDeleteForMission.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // This statement takes no parameters, so it is executed straight after acquiring it.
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
  public List<VertexEntity> getAll() {
    final String _sql = "SELECT * FROM vertex";
    // Takes a pooled query object with zero arguments; it must be released in the finally block
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The query runs outside an explicit transaction and is given no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the row loop. getColumnIndexOrThrow
      // fails at once if the table lacks one of these columns.
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfCustomIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "customIdentifier");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "vertex_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      // The list is sized from the row count; an empty table yields an empty list, never null.
      final List<VertexEntity> _result = new ArrayList<VertexEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VertexEntity _item;
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        final String _tmpCustomIdentifier;
        _tmpCustomIdentifier = _cursor.getString(_cursorIndexOfCustomIdentifier);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final long _tmpMission_id;
        _tmpMission_id = _cursor.getLong(_cursorIndexOfMissionId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final Coordinates _tmpCoordinates;
        // Coordinates becomes null only when both columns are NULL. If just one is NULL, a
        // Coordinates is still built from the two getDouble reads.
        if (((_cursor.isNull(_cursorIndexOfLatitude)) && (_cursor.isNull(_cursorIndexOfLongitude)))) {
          _tmpCoordinates = null;
        } else {
          final double _tmpLatitude;
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
          final double _tmpLongitude;
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
          _tmpCoordinates = new Coordinates(_tmpLatitude,_tmpLongitude);
        }
        // The constructor takes Coordinates before mission_id and id, an order that differs from
        // the column order, so these arguments must not be matched by position against the table.
        _item = new VertexEntity(_tmpIndex,_tmpCustomIdentifier,_tmpType,_tmpCoordinates,_tmpMission_id,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws, for example
      // on a missing column.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VertexEntity getVertex(final long vertexId) {
    // The id is bound as a parameter rather than joined into the SQL text.
    final String _sql = "SELECT * FROM vertex WHERE vertex_id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vertexId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfCustomIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "customIdentifier");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "vertex_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final VertexEntity _result;
      // Only the first row is read. When no row matches, the method returns null, so callers must
      // handle null.
      if(_cursor.moveToFirst()) {
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        final String _tmpCustomIdentifier;
        _tmpCustomIdentifier = _cursor.getString(_cursorIndexOfCustomIdentifier);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final long _tmpMission_id;
        _tmpMission_id = _cursor.getLong(_cursorIndexOfMissionId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final Coordinates _tmpCoordinates;
        if (((_cursor.isNull(_cursorIndexOfLatitude)) && (_cursor.isNull(_cursorIndexOfLongitude)))) {
          _tmpCoordinates = null;
        } else {
          final double _tmpLatitude;
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
          final double _tmpLongitude;
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
          _tmpCoordinates = new Coordinates(_tmpLatitude,_tmpLongitude);
        }
        _result = new VertexEntity(_tmpIndex,_tmpCustomIdentifier,_tmpType,_tmpCoordinates,_tmpMission_id,_tmpId);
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
  public List<VertexEntity> getVerticesForMission(final long missionId) {
    // ORDER BY `index` returns a mission's vertices in stored index order, for example 0, 1, 2
    // whatever their insertion order; a mission with none gives an empty list.
    final String _sql = "SELECT * FROM vertex WHERE mission_id == ? ORDER BY `index`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, missionId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfCustomIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "customIdentifier");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "vertex_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final List<VertexEntity> _result = new ArrayList<VertexEntity>(_cursor.getCount());
      // Each row is mapped exactly as in getAll, including the rule that Coordinates is null only
      // when both coordinate columns are NULL.
      while(_cursor.moveToNext()) {
        final VertexEntity _item;
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        final String _tmpCustomIdentifier;
        _tmpCustomIdentifier = _cursor.getString(_cursorIndexOfCustomIdentifier);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final long _tmpMission_id;
        _tmpMission_id = _cursor.getLong(_cursorIndexOfMissionId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final Coordinates _tmpCoordinates;
        if (((_cursor.isNull(_cursorIndexOfLatitude)) && (_cursor.isNull(_cursorIndexOfLongitude)))) {
          _tmpCoordinates = null;
        } else {
          final double _tmpLatitude;
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
          final double _tmpLongitude;
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
          _tmpCoordinates = new Coordinates(_tmpLatitude,_tmpLongitude);
        }
        _item = new VertexEntity(_tmpIndex,_tmpCustomIdentifier,_tmpType,_tmpCoordinates,_tmpMission_id,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
