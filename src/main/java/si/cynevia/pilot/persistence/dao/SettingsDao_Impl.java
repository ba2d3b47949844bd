/*
 * Stores SettingsEntity objects in the `settings` table and reads them back, mapping each entity
 * field to one column and each column back to a field. The constructor prepares four statement
 * holders over the shared RoomDatabase: insert, delete by id, update by id, and delete all rows.
 * Each write method runs its statement between beginTransaction and endTransaction, and marks
 * success only after the statement returns, so a failure leaves the table unchanged. The three
 * read methods share one row mapping: they look up every column index by name, turn integers into
 * booleans, turn NULL into null, and turn width/height column pairs into Size objects. The write
 * bindings and the read conversions must stay in step, or a row written by one path comes back
 * different through the other.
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

import si.cynevia.pilot.missionEditor.model.Size;
import si.cynevia.pilot.persistence.entities.SettingsEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SettingsDao_Impl implements SettingsDao {
  // The database that runs every statement and query in this class; its
  // begin/setTransactionSuccessful/endTransaction calls bracket each write below.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement and its 26-column binding; only insert uses it.
  private final EntityInsertionAdapter<SettingsEntity> __insertionAdapterOfSettingsEntity;

  // Holds the delete statement, which matches on settings_id only; only deleteSettings uses it.
  private final EntityDeletionOrUpdateAdapter<SettingsEntity> __deletionAdapterOfSettingsEntity;

  // Holds the statement that rewrites all 26 columns of the row whose settings_id equals the
  // entity's id; only update uses it.
  private final EntityDeletionOrUpdateAdapter<SettingsEntity> __updateAdapterOfSettingsEntity;

  // The shared DELETE FROM settings statement. Each acquire must be matched by a release so the
  // same compiled statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Creates all four statement holders against the given database. Each one supplies its SQL text
  // through createQuery and, for the entity adapters, its parameter values through bind; the
  // public methods below only drive them.
  public SettingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insertion adapter compiles the query below and calls bind once per inserted entity.
    this.__insertionAdapterOfSettingsEntity = new EntityInsertionAdapter<SettingsEntity>(__db) {
      @Override
      public String createQuery() {
        // The placeholders follow the column list exactly, so bind must fill index 1
        // (structureRotationAngle) through 26 (resolution_height) in this order. nullif(?, 0) on
        // settings_id turns an id of 0 into NULL, so an entity with no id yet is written without a
        // key value. Any other id, e.g. 7, is written as 7, and OR REPLACE then replaces any
        // existing row that conflicts with it on a uniqueness constraint.
        return "INSERT OR REPLACE INTO `settings` (`structureRotationAngle`,`pathAngle`,`frontOverlap`,`sideOverlap`,`maxSpeed`,`cameraAngle`,`altitude`,`numOfLines`,`angleBetweenImages`,`doubleGrid`,`stopAndGo`,`curvedMode`,`timeMode`,`altitudeA`,`cameraAngleA`,`altitudeB`,`cameraAngleB`,`altitudeC`,`cameraAngleC`,`cameraFocalLength`,`mission_id`,`settings_id`,`width`,`height`,`resolution_width`,`resolution_height`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SettingsEntity value) {
        stmt.bindDouble(1, value.getStructureRotationAngle());
        stmt.bindDouble(2, value.getPathAngle());
        stmt.bindDouble(3, value.getFrontOverlap());
        stmt.bindDouble(4, value.getSideOverlap());
        stmt.bindDouble(5, value.getMaxSpeed());
        stmt.bindLong(6, value.getCameraAngle());
        stmt.bindDouble(7, value.getAltitude());
        stmt.bindLong(8, value.getNumOfLines());
        stmt.bindDouble(9, value.getAngleBetweenImages());
        final int _tmp;
        // doubleGrid is a plain boolean, so this column always gets 1 or 0 and never NULL.
        _tmp = value.getDoubleGrid() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final Integer _tmp_1;
        // The three nullable flags keep three states: TRUE is stored as 1, FALSE as 0 and null as
        // NULL. The readers below reverse this exactly, so "unset" stays distinct from "off"
        // across a round trip.
        if (value.getStopAndGo() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getStopAndGo() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.getCurvedMode() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getCurvedMode() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_2);
        }
        final Integer _tmp_3;
        if (value.getTimeMode() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getTimeMode() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_3);
        }
        // The A, B and C altitudes and camera angles are optional, and each one is checked for
        // null separately. Any subset can be stored, e.g. altitudeA set while cameraAngleA is
        // NULL.
        if (value.getAltitudeA() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.getAltitudeA());
        }
        if (value.getCameraAngleA() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getCameraAngleA());
        }
        if (value.getAltitudeB() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.getAltitudeB());
        }
        if (value.getCameraAngleB() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getCameraAngleB());
        }
        if (value.getAltitudeC() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.getAltitudeC());
        }
        if (value.getCameraAngleC() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getCameraAngleC());
        }
        // Focal length, mission id and settings id are bound without null checks because their
        // getters feed primitive binds. The id in slot 22 then passes through the nullif in the
        // SQL above.
        stmt.bindLong(20, value.getCameraFocalLength());
        stmt.bindLong(21, value.getMission_id());
        stmt.bindLong(22, value.getId());
        // A sensor size is split into the width and height columns. A null Size writes NULL to
        // both columns, which the readers treat as "no size".
        final Size _tmpCameraSensorSize = value.getCameraSensorSize();
        if(_tmpCameraSensorSize != null) {
          stmt.bindDouble(23, _tmpCameraSensorSize.getWidth());
          stmt.bindDouble(24, _tmpCameraSensorSize.getHeight());
        } else {
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
        // Resolution is split the same way into resolution_width and resolution_height, with both
        // columns NULL when the Size is null.
        final Size _tmpCameraSensorResolution = value.getCameraSensorResolution();
        if(_tmpCameraSensorResolution != null) {
          stmt.bindDouble(25, _tmpCameraSensorResolution.getWidth());
          stmt.bindDouble(26, _tmpCameraSensorResolution.getHeight());
        } else {
          stmt.bindNull(25);
          stmt.bindNull(26);
        }
      }
    };
    // The deletion adapter binds only the id, so the other fields of the passed entity play no
    // part in which row is removed.
    this.__deletionAdapterOfSettingsEntity = new EntityDeletionOrUpdateAdapter<SettingsEntity>(__db) {
      @Override
      public String createQuery() {
        // If the entity's id matches no row, the statement deletes nothing and raises no error.
        return "DELETE FROM `settings` WHERE `settings_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SettingsEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The update adapter binds 27 values: the 26 column values in insert order, then the id again
    // for the WHERE clause.
    this.__updateAdapterOfSettingsEntity = new EntityDeletionOrUpdateAdapter<SettingsEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, if the new values collide with another row on a uniqueness constraint,
        // that other row is removed instead of the update failing. Slot 22 sets settings_id to the
        // same id that slot 27 matches, so the key never changes. Unlike insert there is no nullif
        // here, so an id of 0 looks for a row whose settings_id is 0.
        return "UPDATE OR REPLACE `settings` SET `structureRotationAngle` = ?,`pathAngle` = ?,`frontOverlap` = ?,`sideOverlap` = ?,`maxSpeed` = ?,`cameraAngle` = ?,`altitude` = ?,`numOfLines` = ?,`angleBetweenImages` = ?,`doubleGrid` = ?,`stopAndGo` = ?,`curvedMode` = ?,`timeMode` = ?,`altitudeA` = ?,`cameraAngleA` = ?,`altitudeB` = ?,`cameraAngleB` = ?,`altitudeC` = ?,`cameraAngleC` = ?,`cameraFocalLength` = ?,`mission_id` = ?,`settings_id` = ?,`width` = ?,`height` = ?,`resolution_width` = ?,`resolution_height` = ? WHERE `settings_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SettingsEntity value) {
        // Slots 1 to 26 repeat the insert binding in the same order and with the same null rules.
        // A new column must be added to both bind methods at the same position, with the WHERE
        // slot moving up by one.
        stmt.bindDouble(1, value.getStructureRotationAngle());
        stmt.bindDouble(2, value.getPathAngle());
        stmt.bindDouble(3, value.getFrontOverlap());
        stmt.bindDouble(4, value.getSideOverlap());
        stmt.bindDouble(5, value.getMaxSpeed());
        stmt.bindLong(6, value.getCameraAngle());
        stmt.bindDouble(7, value.getAltitude());
        stmt.bindLong(8, value.getNumOfLines());
        stmt.bindDouble(9, value.getAngleBetweenImages());
        final int _tmp;
        _tmp = value.getDoubleGrid() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final Integer _tmp_1;
        if (value.getStopAndGo() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getStopAndGo() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.getCurvedMode() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getCurvedMode() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_2);
        }
        final Integer _tmp_3;
        if (value.getTimeMode() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getTimeMode() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_3);
        }
        if (value.getAltitudeA() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.getAltitudeA());
        }
        if (value.getCameraAngleA() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getCameraAngleA());
        }
        if (value.getAltitudeB() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.getAltitudeB());
        }
        if (value.getCameraAngleB() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getCameraAngleB());
        }
        if (value.getAltitudeC() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.getAltitudeC());
        }
        if (value.getCameraAngleC() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getCameraAngleC());
        }
        stmt.bindLong(20, value.getCameraFocalLength());
        stmt.bindLong(21, value.getMission_id());
        stmt.bindLong(22, value.getId());
        final Size _tmpCameraSensorSize = value.getCameraSensorSize();
        if(_tmpCameraSensorSize != null) {
          stmt.bindDouble(23, _tmpCameraSensorSize.getWidth());
          stmt.bindDouble(24, _tmpCameraSensorSize.getHeight());
        } else {
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
        final Size _tmpCameraSensorResolution = value.getCameraSensorResolution();
        if(_tmpCameraSensorResolution != null) {
          stmt.bindDouble(25, _tmpCameraSensorResolution.getWidth());
          stmt.bindDouble(26, _tmpCameraSensorResolution.getHeight());
        } else {
          stmt.bindNull(25);
          stmt.bindNull(26);
        }
        // The WHERE value. An entity whose id matches no row updates nothing and raises no error.
        stmt.bindLong(27, value.getId());
      }
    };
    // Wraps a statement with no parameters, so deleteAll binds nothing before executing it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every settings row for every mission is removed.
        final String _query = "DELETE FROM settings";
        return _query;
      }
    };
  }

  // Writes one entity through the insertion adapter in its own transaction.
  @Override
  public void insert(SettingsEntity settings) {
    // Throws if called from inside the context of a suspending transaction, where this blocking
    // call cannot take part in that transaction.
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back.
    __db.beginTransaction();
    try {
      // Nothing writes a generated key back into the object, so an entity inserted with id 0 still
      // reports id 0 in memory afterwards.
      __insertionAdapterOfSettingsEntity.insert(settings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose settings_id equals the entity's id, in its own transaction.
  @Override
  public void deleteSettings(SettingsEntity settings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle reports how many rows were affected, but that count is dropped here, so the caller
      // cannot tell a real delete from a miss.
      __deletionAdapterOfSettingsEntity.handle(settings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites the row matching the entity's id with every field of the entity, in its own
  // transaction.
  @Override
  public void update(SettingsEntity settings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, the affected-row count is dropped, so updating an id that is not in the
      // table is silent.
      __updateAdapterOfSettingsEntity.handle(settings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the settings table in one transaction.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released in the finally block
    // after endTransaction. It therefore goes back to its holder even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Running this on an empty table removes nothing and is not an error; the returned row count
      // is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns every settings row as a new entity list, reading with the same conversions the writers
  // use in reverse.
  @Override
  public List<SettingsEntity> getAll() {
    final String _sql = "SELECT * FROM settings";
    // Takes a query object with zero arguments from RoomSQLiteQuery's shared pool; the finally
    // block releases it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not first copied into memory, and null means no cancellation
    // signal is used. The cursor stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once per query rather than once per row.
      // getColumnIndexOrThrow throws if any expected column is missing, so a table without
      // resolution_height fails before any row is read.
      final int _cursorIndexOfStructureRotationAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "structureRotationAngle");
      final int _cursorIndexOfPathAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "pathAngle");
      final int _cursorIndexOfFrontOverlap = CursorUtil.getColumnIndexOrThrow(_cursor, "frontOverlap");
      final int _cursorIndexOfSideOverlap = CursorUtil.getColumnIndexOrThrow(_cursor, "sideOverlap");
      final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
      final int _cursorIndexOfCameraAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraAngle");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfNumOfLines = CursorUtil.getColumnIndexOrThrow(_cursor, "numOfLines");
      final int _cursorIndexOfAngleBetweenImages = CursorUtil.getColumnIndexOrThrow(_cursor, "angleBetweenImages");
      final int _cursorIndexOfDoubleGrid = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleGrid");
      final int _cursorIndexOfStopAndGo = CursorUtil.getColumnIndexOrThrow(_cursor, "stopAndGo");
      final int _cursorIndexOfCurvedMode = CursorUtil.getColumnIndexOrThrow(_cursor, "curvedMode");
      final int _cursorIndexOfTimeMode = CursorUtil.getColumnIndexOrThrow(_cursor, "timeMode");
      final int _cursorIndexOfAltitudeA = CursorUtil.getColumnIndexOrThrow(_cursor, "altitudeA");
      final int _cursorIndexOfCameraAngleA = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraAngleA");
      final int _cursorIndexOfAltitudeB = CursorUtil.getColumnIndexOrThrow(_cursor, "altitudeB");
      final int _cursorIndexOfCameraAngleB = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraAngleB");
      final int _cursorIndexOfAltitudeC = CursorUtil.getColumnIndexOrThrow(_cursor, "altitudeC");
      final int _cursorIndexOfCameraAngleC = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraAngleC");
      final int _cursorIndexOfCameraFocalLength = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraFocalLength");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final int _cursorIndexOfSettingsId = CursorUtil.getColumnIndexOrThrow(_cursor, "settings_id");
      final int _cursorIndexOfCameraSensorSizeWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfCameraSensorSizeHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfCameraSensorResolutionWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution_width");
      final int _cursorIndexOfCameraSensorResolutionHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution_height");
      // Sized to the row count, so the list never grows while it is filled. An empty table returns
      // an empty list, not null.
      final List<SettingsEntity> _result = new ArrayList<SettingsEntity>(_cursor.getCount());
      // Each pass builds a fresh entity from the current row. The query has no ORDER BY, so the
      // list keeps whatever order SQLite returns.
      while (_cursor.moveToNext()) {
        final double _tmpStructureRotationAngle;
        _tmpStructureRotationAngle = _cursor.getDouble(_cursorIndexOfStructureRotationAngle);
        final double _tmpPathAngle;
        _tmpPathAngle = _cursor.getDouble(_cursorIndexOfPathAngle);
        final double _tmpFrontOverlap;
        _tmpFrontOverlap = _cursor.getDouble(_cursorIndexOfFrontOverlap);
        final double _tmpSideOverlap;
        _tmpSideOverlap = _cursor.getDouble(_cursorIndexOfSideOverlap);
        final double _tmpMaxSpeed;
        _tmpMaxSpeed = _cursor.getDouble(_cursorIndexOfMaxSpeed);
        final int _tmpCameraAngle;
        // The camera angle is bound as a long on write but read here as an int.
        _tmpCameraAngle = _cursor.getInt(_cursorIndexOfCameraAngle);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        final int _tmpNumOfLines;
        _tmpNumOfLines = _cursor.getInt(_cursorIndexOfNumOfLines);
        final float _tmpAngleBetweenImages;
        // The value is bound with bindDouble but read back as a float, so any precision beyond
        // float is lost on a round trip. For example, 0.1 returns as 0.10000000149011612 once
        // widened back to double.
        _tmpAngleBetweenImages = _cursor.getFloat(_cursorIndexOfAngleBetweenImages);
        final boolean _tmpDoubleGrid;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDoubleGrid);
        // Any nonzero integer reads as true, e.g. a stored 2 gives true; only 0 gives false.
        _tmpDoubleGrid = _tmp != 0;
        final Boolean _tmpStopAndGo;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStopAndGo)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfStopAndGo);
        }
        // NULL stays null, 0 becomes false and any other value becomes true. This mirrors the
        // three-state write in bind.
        _tmpStopAndGo = _tmp_1 == null ? null : _tmp_1 != 0;
        final Boolean _tmpCurvedMode;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCurvedMode)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfCurvedMode);
        }
        _tmpCurvedMode = _tmp_2 == null ? null : _tmp_2 != 0;
        final Boolean _tmpTimeMode;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfTimeMode)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfTimeMode);
        }
        _tmpTimeMode = _tmp_3 == null ? null : _tmp_3 != 0;
        final Double _tmpAltitudeA;
        // Each optional value is checked with isNull before it is read, because getDouble and
        // getInt return a primitive and cannot give null.
        if (_cursor.isNull(_cursorIndexOfAltitudeA)) {
          _tmpAltitudeA = null;
        } else {
          _tmpAltitudeA = _cursor.getDouble(_cursorIndexOfAltitudeA);
        }
        final Integer _tmpCameraAngleA;
        if (_cursor.isNull(_cursorIndexOfCameraAngleA)) {
          _tmpCameraAngleA = null;
        } else {
          _tmpCameraAngleA = _cursor.getInt(_cursorIndexOfCameraAngleA);
        }
        final Double _tmpAltitudeB;
        if (_cursor.isNull(_cursorIndexOfAltitudeB)) {
          _tmpAltitudeB = null;
        } else {
          _tmpAltitudeB = _cursor.getDouble(_cursorIndexOfAltitudeB);
        }
        final Integer _tmpCameraAngleB;
        if (_cursor.isNull(_cursorIndexOfCameraAngleB)) {
          _tmpCameraAngleB = null;
        } else {
          _tmpCameraAngleB = _cursor.getInt(_cursorIndexOfCameraAngleB);
        }
        final Double _tmpAltitudeC;
        if (_cursor.isNull(_cursorIndexOfAltitudeC)) {
          _tmpAltitudeC = null;
        } else {
          _tmpAltitudeC = _cursor.getDouble(_cursorIndexOfAltitudeC);
        }
        final Integer _tmpCameraAngleC;
        if (_cursor.isNull(_cursorIndexOfCameraAngleC)) {
          _tmpCameraAngleC = null;
        } else {
          _tmpCameraAngleC = _cursor.getInt(_cursorIndexOfCameraAngleC);
        }
        final int _tmpCameraFocalLength;
        // The focal length is read as an int, matching the non-null primitive bound on write.
        _tmpCameraFocalLength = _cursor.getInt(_cursorIndexOfCameraFocalLength);
        final long _tmpMissionId;
        // The mission and settings ids are read as longs, matching bindLong on write.
        _tmpMissionId = _cursor.getLong(_cursorIndexOfMissionId);
        final long _tmpSettingsId;
        _tmpSettingsId = _cursor.getLong(_cursorIndexOfSettingsId);
        final Size _tmpCameraSensorSize;
        // A Size is left out only when both columns are NULL. If just one is NULL, e.g. width 6.3
        // and height NULL, a Size is still built, and the NULL side is read through getFloat.
        if (_cursor.isNull(_cursorIndexOfCameraSensorSizeWidth) && _cursor.isNull(_cursorIndexOfCameraSensorSizeHeight)) {
          _tmpCameraSensorSize = null;
        } else {
          final float width;
          final float height;
          width = _cursor.getFloat(_cursorIndexOfCameraSensorSizeWidth);
          height = _cursor.getFloat(_cursorIndexOfCameraSensorSizeHeight);
          _tmpCameraSensorSize = new si.cynevia.pilot.missionEditor.model.Size(width, height);
        }
        final Size _tmpCameraSensorResolution;
        // Resolution uses the same rule: the Size is null only when both resolution columns are
        // NULL.
        if (_cursor.isNull(_cursorIndexOfCameraSensorResolutionWidth) && _cursor.isNull(_cursorIndexOfCameraSensorResolutionHeight)) {
          _tmpCameraSensorResolution = null;
        } else {
          final float width;
          final float height;
          width = _cursor.getFloat(_cursorIndexOfCameraSensorResolutionWidth);
          height = _cursor.getFloat(_cursorIndexOfCameraSensorResolutionHeight);
          _tmpCameraSensorResolution = new si.cynevia.pilot.missionEditor.model.Size(width, height);
        }
        final SettingsEntity _item;
        // The constructor takes its arguments in a different order from the columns: the two Size
        // values come before the mission id and the settings id. Swapping arguments of the same
        // type here would compile without complaint.
        _item = new SettingsEntity(_tmpStructureRotationAngle,_tmpPathAngle,_tmpFrontOverlap,_tmpSideOverlap,_tmpMaxSpeed,_tmpCameraAngle,_tmpAltitude,_tmpNumOfLines,_tmpAngleBetweenImages,_tmpDoubleGrid,_tmpStopAndGo,_tmpCurvedMode,_tmpTimeMode,_tmpAltitudeA,_tmpCameraAngleA,_tmpAltitudeB,_tmpCameraAngleB,_tmpAltitudeC,_tmpCameraAngleC,_tmpCameraFocalLength,_tmpCameraSensorSize,_tmpCameraSensorResolution,_tmpMissionId,_tmpSettingsId);
        _result.add(_item);
      }
      // The list holds all mapped rows, with one entity per row.
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if a column lookup or a conversion
      // throws partway through.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one settings row by its settings_id and returns null when there is none.
  @Override
  public SettingsEntity getSettings(long id) {
    // == is SQLite's equality operator, the same as =.
    final String _sql = "SELECT * FROM settings WHERE settings_id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id goes into the single placeholder; the query object was acquired from the pool with
    // room for exactly one argument.
    _statement.bindLong(_argIndex, id);
    // Placed after the bind, but still before the query runs, so a call made in the wrong
    // transaction context fails before touching the database.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStructureRotationAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "structureRotationAngle");
      final int _cursorIndexOfPathAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "pathAngle");
      final int _cursorIndexOfFrontOverlap = CursorUtil.getColumnIndexOrThrow(_cursor, "frontOverlap");
      final int _cursorIndexOfSideOverlap = CursorUtil.getColumnIndexOrThrow(_cursor, "sideOverlap");
      final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
      final int _cursorIndexOfCameraAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraAngle");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfNumOfLines = CursorUtil.getColumnIndexOrThrow(_cursor, "numOfLines");
      final int _cursorIndexOfAngleBetweenImages = CursorUtil.getColumnIndexOrThrow(_cursor, "angleBetweenImages");
      final int _cursorIndexOfDoubleGrid = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleGrid");
      final int _cursorIndexOfStopAndGo = CursorUtil.getColumnIndexOrThrow(_cursor, "stopAndGo");
      final int _cursorIndexOfCurvedMode = CursorUtil.getColumnIndexOrThrow(_cursor, "curvedMode");
      final int _cursorIndexOfTimeMode = CursorUtil.getColumnIndexOrThrow(_cursor, "timeMode");
      final int _cursorIndexOfAltitudeA = CursorUtil.getColumnIndexOrThrow(_cursor, "altitudeA");
      final int _cursorIndexOfCameraAngleA = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraAngleA");
      final int _cursorIndexOfAltitudeB = CursorUtil.getColumnIndexOrThrow(_cursor, "altitudeB");
      final int _cursorIndexOfCameraAngleB = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraAngleB");
      final int _cursorIndexOfAltitudeC = CursorUtil.getColumnIndexOrThrow(_cursor, "altitudeC");
      final int _cursorIndexOfCameraAngleC = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraAngleC");
      final int _cursorIndexOfCameraFocalLength = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraFocalLength");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final int _cursorIndexOfSettingsId = CursorUtil.getColumnIndexOrThrow(_cursor, "settings_id");
      final int _cursorIndexOfCameraSensorSizeWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfCameraSensorSizeHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfCameraSensorResolutionWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution_width");
      final int _cursorIndexOfCameraSensorResolutionHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution_height");
      final SettingsEntity _result;
      // Only the first row is read. When moveToFirst returns false the table has no such id, and
      // the method returns null rather than throwing.
      if (_cursor.moveToFirst()) {
        final double _tmpStructureRotationAngle;
        _tmpStructureRotationAngle = _cursor.getDouble(_cursorIndexOfStructureRotationAngle);
        final double _tmpPathAngle;
        _tmpPathAngle = _cursor.getDouble(_cursorIndexOfPathAngle);
        final double _tmpFrontOverlap;
        _tmpFrontOverlap = _cursor.getDouble(_cursorIndexOfFrontOverlap);
        final double _tmpSideOverlap;
        _tmpSideOverlap = _cursor.getDouble(_cursorIndexOfSideOverlap);
        final double _tmpMaxSpeed;
        _tmpMaxSpeed = _cursor.getDouble(_cursorIndexOfMaxSpeed);
        final int _tmpCameraAngle;
        _tmpCameraAngle = _cursor.getInt(_cursorIndexOfCameraAngle);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        final int _tmpNumOfLines;
        _tmpNumOfLines = _cursor.getInt(_cursorIndexOfNumOfLines);
        final float _tmpAngleBetweenImages;
        _tmpAngleBetweenImages = _cursor.getFloat(_cursorIndexOfAngleBetweenImages);
        final boolean _tmpDoubleGrid;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDoubleGrid);
        _tmpDoubleGrid = _tmp != 0;
        final Boolean _tmpStopAndGo;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStopAndGo)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfStopAndGo);
        }
        _tmpStopAndGo = _tmp_1 == null ? null : _tmp_1 != 0;
        final Boolean _tmpCurvedMode;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCurvedMode)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfCurvedMode);
        }
        _tmpCurvedMode = _tmp_2 == null ? null : _tmp_2 != 0;
        final Boolean _tmpTimeMode;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfTimeMode)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfTimeMode);
        }
        _tmpTimeMode = _tmp_3 == null ? null : _tmp_3 != 0;
        final Double _tmpAltitudeA;
        if (_cursor.isNull(_cursorIndexOfAltitudeA)) {
          _tmpAltitudeA = null;
        } else {
          _tmpAltitudeA = _cursor.getDouble(_cursorIndexOfAltitudeA);
        }
        final Integer _tmpCameraAngleA;
        if (_cursor.isNull(_cursorIndexOfCameraAngleA)) {
          _tmpCameraAngleA = null;
        } else {
          _tmpCameraAngleA = _cursor.getInt(_cursorIndexOfCameraAngleA);
        }
        final Double _tmpAltitudeB;
        if (_cursor.isNull(_cursorIndexOfAltitudeB)) {
          _tmpAltitudeB = null;
        } else {
          _tmpAltitudeB = _cursor.getDouble(_cursorIndexOfAltitudeB);
        }
        final Integer _tmpCameraAngleB;
        if (_cursor.isNull(_cursorIndexOfCameraAngleB)) {
          _tmpCameraAngleB = null;
        } else {
          _tmpCameraAngleB = _cursor.getInt(_cursorIndexOfCameraAngleB);
        }
        final Double _tmpAltitudeC;
        if (_cursor.isNull(_cursorIndexOfAltitudeC)) {
          _tmpAltitudeC = null;
        } else {
          _tmpAltitudeC = _cursor.getDouble(_cursorIndexOfAltitudeC);
        }
        final Integer _tmpCameraAngleC;
        if (_cursor.isNull(_cursorIndexOfCameraAngleC)) {
          _tmpCameraAngleC = null;
        } else {
          _tmpCameraAngleC = _cursor.getInt(_cursorIndexOfCameraAngleC);
        }
        final int _tmpCameraFocalLength;
        _tmpCameraFocalLength = _cursor.getInt(_cursorIndexOfCameraFocalLength);
        final long _tmpMissionId;
        _tmpMissionId = _cursor.getLong(_cursorIndexOfMissionId);
        final long _tmpSettingsId;
        _tmpSettingsId = _cursor.getLong(_cursorIndexOfSettingsId);
        final Size _tmpCameraSensorSize;
        if (_cursor.isNull(_cursorIndexOfCameraSensorSizeWidth) && _cursor.isNull(_cursorIndexOfCameraSensorSizeHeight)) {
          _tmpCameraSensorSize = null;
        } else {
          final float width;
          final float height;
          width = _cursor.getFloat(_cursorIndexOfCameraSensorSizeWidth);
          height = _cursor.getFloat(_cursorIndexOfCameraSensorSizeHeight);
          _tmpCameraSensorSize = new si.cynevia.pilot.missionEditor.model.Size(width, height);
        }
        final Size _tmpCameraSensorResolution;
        if (_cursor.isNull(_cursorIndexOfCameraSensorResolutionWidth) && _cursor.isNull(_cursorIndexOfCameraSensorResolutionHeight)) {
          _tmpCameraSensorResolution = null;
        } else {
          final float width;
          final float height;
          width = _cursor.getFloat(_cursorIndexOfCameraSensorResolutionWidth);
          height = _cursor.getFloat(_cursorIndexOfCameraSensorResolutionHeight);
          _tmpCameraSensorResolution = new si.cynevia.pilot.missionEditor.model.Size(width, height);
        }
        // Built with the same per-column conversions and the same argument order as getAll, so
        // both paths return equal entities for the same row.
        _result = new SettingsEntity(_tmpStructureRotationAngle,_tmpPathAngle,_tmpFrontOverlap,_tmpSideOverlap,_tmpMaxSpeed,_tmpCameraAngle,_tmpAltitude,_tmpNumOfLines,_tmpAngleBetweenImages,_tmpDoubleGrid,_tmpStopAndGo,_tmpCurvedMode,_tmpTimeMode,_tmpAltitudeA,_tmpCameraAngleA,_tmpAltitudeB,_tmpCameraAngleB,_tmpAltitudeC,_tmpCameraAngleC,_tmpCameraFocalLength,_tmpCameraSensorSize,_tmpCameraSensorResolution,_tmpMissionId,_tmpSettingsId);
      } else {
        // No matching row: callers must handle null.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on both the found and the not-found path.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the settings row linked to a mission id, or null when that mission has none.
  @Override
  public SettingsEntity getSettingsForMission(long id) {
    // This filters on mission_id, not settings_id. If several rows share a mission id, only the
    // first one the cursor returns is used, and without ORDER BY the query does not fix which one
    // that is.
    final String _sql = "SELECT * FROM settings WHERE mission_id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The mission id fills the single placeholder; the argument is the mission's id, not a
    // settings id.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStructureRotationAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "structureRotationAngle");
      final int _cursorIndexOfPathAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "pathAngle");
      final int _cursorIndexOfFrontOverlap = CursorUtil.getColumnIndexOrThrow(_cursor, "frontOverlap");
      final int _cursorIndexOfSideOverlap = CursorUtil.getColumnIndexOrThrow(_cursor, "sideOverlap");
      final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
      final int _cursorIndexOfCameraAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraAngle");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfNumOfLines = CursorUtil.getColumnIndexOrThrow(_cursor, "numOfLines");
      final int _cursorIndexOfAngleBetweenImages = CursorUtil.getColumnIndexOrThrow(_cursor, "angleBetweenImages");
      final int _cursorIndexOfDoubleGrid = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleGrid");
      final int _cursorIndexOfStopAndGo = CursorUtil.getColumnIndexOrThrow(_cursor, "stopAndGo");
      final int _cursorIndexOfCurvedMode = CursorUtil.getColumnIndexOrThrow(_cursor, "curvedMode");
      final int _cursorIndexOfTimeMode = CursorUtil.getColumnIndexOrThrow(_cursor, "timeMode");
      final int _cursorIndexOfAltitudeA = CursorUtil.getColumnIndexOrThrow(_cursor, "altitudeA");
      final int _cursorIndexOfCameraAngleA = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraAngleA");
      final int _cursorIndexOfAltitudeB = CursorUtil.getColumnIndexOrThrow(_cursor, "altitudeB");
      final int _cursorIndexOfCameraAngleB = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraAngleB");
      final int _cursorIndexOfAltitudeC = CursorUtil.getColumnIndexOrThrow(_cursor, "altitudeC");
      final int _cursorIndexOfCameraAngleC = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraAngleC");
      final int _cursorIndexOfCameraFocalLength = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraFocalLength");
      final int _cursorIndexOfMissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
      final int _cursorIndexOfSettingsId = CursorUtil.getColumnIndexOrThrow(_cursor, "settings_id");
      final int _cursorIndexOfCameraSensorSizeWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfCameraSensorSizeHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfCameraSensorResolutionWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution_width");
      final int _cursorIndexOfCameraSensorResolutionHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution_height");
      final SettingsEntity _result;
      // An unknown mission id gives no rows, so the else branch returns null.
      if (_cursor.moveToFirst()) {
        final double _tmpStructureRotationAngle;
        _tmpStructureRotationAngle = _cursor.getDouble(_cursorIndexOfStructureRotationAngle);
        final double _tmpPathAngle;
        _tmpPathAngle = _cursor.getDouble(_cursorIndexOfPathAngle);
        final double _tmpFrontOverlap;
        _tmpFrontOverlap = _cursor.getDouble(_cursorIndexOfFrontOverlap);
        final double _tmpSideOverlap;
        _tmpSideOverlap = _cursor.getDouble(_cursorIndexOfSideOverlap);
        final double _tmpMaxSpeed;
        _tmpMaxSpeed = _cursor.getDouble(_cursorIndexOfMaxSpeed);
        final int _tmpCameraAngle;
        _tmpCameraAngle = _cursor.getInt(_cursorIndexOfCameraAngle);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        final int _tmpNumOfLines;
        _tmpNumOfLines = _cursor.getInt(_cursorIndexOfNumOfLines);
        final float _tmpAngleBetweenImages;
        _tmpAngleBetweenImages = _cursor.getFloat(_cursorIndexOfAngleBetweenImages);
        final boolean _tmpDoubleGrid;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDoubleGrid);
        _tmpDoubleGrid = _tmp != 0;
        final Boolean _tmpStopAndGo;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStopAndGo)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfStopAndGo);
        }
        _tmpStopAndGo = _tmp_1 == null ? null : _tmp_1 != 0;
        final Boolean _tmpCurvedMode;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCurvedMode)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfCurvedMode);
        }
        _tmpCurvedMode = _tmp_2 == null ? null : _tmp_2 != 0;
        final Boolean _tmpTimeMode;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfTimeMode)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfTimeMode);
        }
        _tmpTimeMode = _tmp_3 == null ? null : _tmp_3 != 0;
        final Double _tmpAltitudeA;
        if (_cursor.isNull(_cursorIndexOfAltitudeA)) {
          _tmpAltitudeA = null;
        } else {
          _tmpAltitudeA = _cursor.getDouble(_cursorIndexOfAltitudeA);
        }
        final Integer _tmpCameraAngleA;
        if (_cursor.isNull(_cursorIndexOfCameraAngleA)) {
          _tmpCameraAngleA = null;
        } else {
          _tmpCameraAngleA = _cursor.getInt(_cursorIndexOfCameraAngleA);
        }
        final Double _tmpAltitudeB;
        if (_cursor.isNull(_cursorIndexOfAltitudeB)) {
          _tmpAltitudeB = null;
        } else {
          _tmpAltitudeB = _cursor.getDouble(_cursorIndexOfAltitudeB);
        }
        final Integer _tmpCameraAngleB;
        if (_cursor.isNull(_cursorIndexOfCameraAngleB)) {
          _tmpCameraAngleB = null;
        } else {
          _tmpCameraAngleB = _cursor.getInt(_cursorIndexOfCameraAngleB);
        }
        final Double _tmpAltitudeC;
        if (_cursor.isNull(_cursorIndexOfAltitudeC)) {
          _tmpAltitudeC = null;
        } else {
          _tmpAltitudeC = _cursor.getDouble(_cursorIndexOfAltitudeC);
        }
        final Integer _tmpCameraAngleC;
        if (_cursor.isNull(_cursorIndexOfCameraAngleC)) {
          _tmpCameraAngleC = null;
        } else {
          _tmpCameraAngleC = _cursor.getInt(_cursorIndexOfCameraAngleC);
        }
        final int _tmpCameraFocalLength;
        _tmpCameraFocalLength = _cursor.getInt(_cursorIndexOfCameraFocalLength);
        final long _tmpMissionId;
        _tmpMissionId = _cursor.getLong(_cursorIndexOfMissionId);
        final long _tmpSettingsId;
        _tmpSettingsId = _cursor.getLong(_cursorIndexOfSettingsId);
        final Size _tmpCameraSensorSize;
        if (_cursor.isNull(_cursorIndexOfCameraSensorSizeWidth) && _cursor.isNull(_cursorIndexOfCameraSensorSizeHeight)) {
          _tmpCameraSensorSize = null;
        } else {
          final float width;
          final float height;
          width = _cursor.getFloat(_cursorIndexOfCameraSensorSizeWidth);
          height = _cursor.getFloat(_cursorIndexOfCameraSensorSizeHeight);
          _tmpCameraSensorSize = new si.cynevia.pilot.missionEditor.model.Size(width, height);
        }
        final Size _tmpCameraSensorResolution;
        if (_cursor.isNull(_cursorIndexOfCameraSensorResolutionWidth) && _cursor.isNull(_cursorIndexOfCameraSensorResolutionHeight)) {
          _tmpCameraSensorResolution = null;
        } else {
          final float width;
          final float height;
          width = _cursor.getFloat(_cursorIndexOfCameraSensorResolutionWidth);
          height = _cursor.getFloat(_cursorIndexOfCameraSensorResolutionHeight);
          _tmpCameraSensorResolution = new si.cynevia.pilot.missionEditor.model.Size(width, height);
        }
        // The mapping is the same as in getSettings, so the returned entity's id is its own
        // settings_id, which differs from the mission id that was passed in.
        _result = new SettingsEntity(_tmpStructureRotationAngle,_tmpPathAngle,_tmpFrontOverlap,_tmpSideOverlap,_tmpMaxSpeed,_tmpCameraAngle,_tmpAltitude,_tmpNumOfLines,_tmpAngleBetweenImages,_tmpDoubleGrid,_tmpStopAndGo,_tmpCurvedMode,_tmpTimeMode,_tmpAltitudeA,_tmpCameraAngleA,_tmpAltitudeB,_tmpCameraAngleB,_tmpAltitudeC,_tmpCameraAngleC,_tmpCameraFocalLength,_tmpCameraSensorSize,_tmpCameraSensorResolution,_tmpMissionId,_tmpSettingsId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, in the same order as
      // the other readers.
      _cursor.close();
      _statement.release();
    }
  }
}
