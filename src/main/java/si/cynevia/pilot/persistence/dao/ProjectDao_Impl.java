/*
 * Maps ProjectEntity objects to rows of the project table and back, through the RoomDatabase given
 * to the constructor. Each write uses a statement adapter or shared statement built once in the
 * constructor, run inside its own transaction that rolls back if it throws. getProject reads one
 * row synchronously. The four list queries return Flowables whose callable re-queries and builds a
 * fresh list on each run; their SQL and bound arguments are fixed when the Flowable is created.
 * Every read path converts rows field by field in the same way, through one shared DateConverter.
 */
package si.cynevia.pilot.persistence.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import si.cynevia.pilot.persistence.entities.ProjectEntity;
import si.cynevia.pilot.persistence.helperClasses.DateConverter;

/**
 * Room data-access implementation for the `project` table. The Flowable queries are built by
 * RxRoom on the `project` table: each runs again whenever that table changes, and the pooled query
 * is released only when the Flowable's callable is collected.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProjectDao_Impl implements ProjectDao {
  // Database that compiles the statements below, runs every transaction and is the database each
  // Flowable watches.
  private final RoomDatabase __db;

  // Holds one compiled INSERT, which insert() reuses rather than preparing it per call.
  private final EntityInsertionAdapter<ProjectEntity> __insertionAdapterOfProjectEntity;

  // Shared by writes and reads, so created passes through one matching pair of conversions, with
  // null mapping to SQL NULL and back.
  private final DateConverter __dateConverter = new DateConverter();

  private final EntityDeletionOrUpdateAdapter<ProjectEntity> __deletionAdapterOfProjectEntity;

  private final EntityDeletionOrUpdateAdapter<ProjectEntity> __updateAdapterOfProjectEntity;

  // Reusable statement behind deleteAll, acquired and released around each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ProjectDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProjectEntity = new EntityInsertionAdapter<ProjectEntity>(__db) {
      @Override
      public String createQuery() {
        // REPLACE rewrites the whole row, so a field left null in the entity ends up NULL in
        // storage rather than keeping its old value.
        return "INSERT OR REPLACE INTO `project` (`name`,`address`,`created`,`userId`,`hasOfflineMaps`,`image`,`mapStyle`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Slots 1 to 8 follow the column list. Each nullable field gets an explicit bindNull,
      // because binding a null string or blob to an Android statement throws.
      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectEntity value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAddress());
        }
        final Long _tmp;
        _tmp = __dateConverter.toTimestamp(value.getCreated());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        // A null userId stays NULL: the project counts as unassigned.
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getUserId());
        }
        final int _tmp_1;
        // The boolean is stored as an integer, 1 for true and 0 for false, since SQLite has no
        // boolean type.
        _tmp_1 = value.getHasOfflineMaps() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        if (value.getImage() == null) {
          stmt.bindNull(6);
        } else {
          // The image bytes are stored as a BLOB in the row itself.
          stmt.bindBlob(6, value.getImage());
        }
        if (value.getMapStyle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMapStyle());
        }
        // Bound last so that it lines up with nullif(?, 0) at the end of VALUES.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__deletionAdapterOfProjectEntity = new EntityDeletionOrUpdateAdapter<ProjectEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `project` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectEntity value) {
        // Only the id is bound, so the other fields of the entity play no part in which row is
        // deleted.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfProjectEntity = new EntityDeletionOrUpdateAdapter<ProjectEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a change that would break a constraint without raising an exception, and
        // update() reports nothing either way.
        return "UPDATE OR IGNORE `project` SET `name` = ?,`address` = ?,`created` = ?,`userId` = ?,`hasOfflineMaps` = ?,`image` = ?,`mapStyle` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectEntity value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAddress());
        }
        final Long _tmp;
        _tmp = __dateConverter.toTimestamp(value.getCreated());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getUserId());
        }
        final int _tmp_1;
        _tmp_1 = value.getHasOfflineMaps() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        if (value.getImage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindBlob(6, value.getImage());
        }
        if (value.getMapStyle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMapStyle());
        }
        // Slot 8 sets the id column and slot 9 finds the row. Because they hold the same value, an
        // update never moves a project to another id.
        stmt.bindLong(8, value.getId());
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so one run empties the project table.
        return "DELETE FROM project";
      }
    };
  }

  @Override
  public long insert(final ProjectEntity project) {
    __db.assertNotSuspendingTransaction();
    // The transaction is opened here so that endTransaction in finally rolls back a failing
    // insert.
    __db.beginTransaction();
    try {
      // The returned value is the rowid of the inserted row, which is the project id.
      long _result = __insertionAdapterOfProjectEntity.insertAndReturnId(project);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteProject(final ProjectEntity project) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The deleted-row count from handle is dropped, so an unknown id deletes nothing and raises
      // nothing.
      __deletionAdapterOfProjectEntity.handle(project);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ProjectEntity project) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The updated-row count is dropped, so a missing or ignored row looks like success to the
      // caller.
      __updateAdapterOfProjectEntity.handle(project);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after endTransaction in finally, so the
    // statement returns for reuse even when the delete throws.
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
  public Flowable<List<ProjectEntity>> getAll() {
    final String _sql = "SELECT * FROM project";
    // The query is acquired once here and reused by every run of the callable below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the callable does not run inside a transaction. The table array names only
    // project, so changes to other tables do not re-run this query.
    return RxRoom.createFlowable(__db, false, new String[]{"project"}, new Callable<List<ProjectEntity>>() {
      @Override
      public List<ProjectEntity> call() throws Exception {
        // Each run opens a fresh cursor over the same statement, so every emission is a new list
        // built from the current rows.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name on every run, and a missing column throws from the
          // callable.
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfHasOfflineMaps = CursorUtil.getColumnIndexOrThrow(_cursor, "hasOfflineMaps");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfMapStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "mapStyle");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Sized from getCount; when no rows match, the list is empty, not null.
          final List<ProjectEntity> _result = new ArrayList<ProjectEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProjectEntity _item;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final Date _tmpCreated;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreated);
            }
            _tmpCreated = __dateConverter.toDate(_tmp);
            final Integer _tmpUserId;
            // userId is read into an Integer, so a NULL column survives as null and marks a
            // project with no user.
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final boolean _tmpHasOfflineMaps;
            final int _tmp_1;
            // Any nonzero stored value reads as true. For example, a stored 2 gives true, and only
            // 0 gives false.
            _tmp_1 = _cursor.getInt(_cursorIndexOfHasOfflineMaps);
            _tmpHasOfflineMaps = _tmp_1 != 0;
            final byte[] _tmpImage;
            // getBlob is called with no separate NULL test, unlike created and userId.
            _tmpImage = _cursor.getBlob(_cursorIndexOfImage);
            final String _tmpMapStyle;
            _tmpMapStyle = _cursor.getString(_cursorIndexOfMapStyle);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            // Arguments follow the constructor's order: name, address, created, userId,
            // hasOfflineMaps, image, mapStyle, id.
            _item = new ProjectEntity(_tmpName,_tmpAddress,_tmpCreated,_tmpUserId,_tmpHasOfflineMaps,_tmpImage,_tmpMapStyle,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run, because the statement must stay open for the next
          // re-run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Kept out of call's finally because the same statement is queried again on each table
        // change.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<ProjectEntity>> getAllForUser(final int userId) {
    final String _sql = "SELECT * FROM project WHERE userId = ?";
    // The 1 tells the pool how many arguments the query holds, matching the single ?.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The userId is bound once, here, so the Flowable keeps filtering by that value for its whole
    // life; another user needs a new call.
    _statement.bindLong(_argIndex, userId);
    return RxRoom.createFlowable(__db, false, new String[]{"project"}, new Callable<List<ProjectEntity>>() {
      @Override
      public List<ProjectEntity> call() throws Exception {
        // Same row conversion as getAll, re-run with the fixed userId each time the project table
        // changes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfHasOfflineMaps = CursorUtil.getColumnIndexOrThrow(_cursor, "hasOfflineMaps");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfMapStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "mapStyle");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<ProjectEntity> _result = new ArrayList<ProjectEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProjectEntity _item;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final Date _tmpCreated;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreated);
            }
            _tmpCreated = __dateConverter.toDate(_tmp);
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final boolean _tmpHasOfflineMaps;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHasOfflineMaps);
            _tmpHasOfflineMaps = _tmp_1 != 0;
            final byte[] _tmpImage;
            _tmpImage = _cursor.getBlob(_cursorIndexOfImage);
            final String _tmpMapStyle;
            _tmpMapStyle = _cursor.getString(_cursorIndexOfMapStyle);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item = new ProjectEntity(_tmpName,_tmpAddress,_tmpCreated,_tmpUserId,_tmpHasOfflineMaps,_tmpImage,_tmpMapStyle,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<ProjectEntity>> getAllUnassigned() {
    // Keeps only rows with no user and a created value strictly above a fixed cutoff. A NULL
    // created fails the comparison, so such rows are not returned.
    final String _sql = "SELECT * FROM project WHERE userId IS NULL AND created > 1583139579012";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"project"}, new Callable<List<ProjectEntity>>() {
      @Override
      public List<ProjectEntity> call() throws Exception {
        // Only the WHERE clause differs from getAll; rows are converted the same way.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfHasOfflineMaps = CursorUtil.getColumnIndexOrThrow(_cursor, "hasOfflineMaps");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfMapStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "mapStyle");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<ProjectEntity> _result = new ArrayList<ProjectEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProjectEntity _item;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final Date _tmpCreated;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreated);
            }
            _tmpCreated = __dateConverter.toDate(_tmp);
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final boolean _tmpHasOfflineMaps;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHasOfflineMaps);
            _tmpHasOfflineMaps = _tmp_1 != 0;
            final byte[] _tmpImage;
            _tmpImage = _cursor.getBlob(_cursorIndexOfImage);
            final String _tmpMapStyle;
            _tmpMapStyle = _cursor.getString(_cursorIndexOfMapStyle);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item = new ProjectEntity(_tmpName,_tmpAddress,_tmpCreated,_tmpUserId,_tmpHasOfflineMaps,_tmpImage,_tmpMapStyle,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<ProjectEntity>> getAllOldUnassigned() {
    // Mirror of getAllUnassigned with a strict less-than. A row whose created equals the cutoff
    // exactly, or is NULL, appears in neither query.
    final String _sql = "SELECT * FROM project WHERE userId IS NULL AND created < 1583139579012";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"project"}, new Callable<List<ProjectEntity>>() {
      @Override
      public List<ProjectEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfHasOfflineMaps = CursorUtil.getColumnIndexOrThrow(_cursor, "hasOfflineMaps");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfMapStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "mapStyle");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<ProjectEntity> _result = new ArrayList<ProjectEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProjectEntity _item;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final Date _tmpCreated;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreated);
            }
            _tmpCreated = __dateConverter.toDate(_tmp);
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final boolean _tmpHasOfflineMaps;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHasOfflineMaps);
            _tmpHasOfflineMaps = _tmp_1 != 0;
            final byte[] _tmpImage;
            _tmpImage = _cursor.getBlob(_cursorIndexOfImage);
            final String _tmpMapStyle;
            _tmpMapStyle = _cursor.getString(_cursorIndexOfMapStyle);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item = new ProjectEntity(_tmpName,_tmpAddress,_tmpCreated,_tmpUserId,_tmpHasOfflineMaps,_tmpImage,_tmpMapStyle,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public ProjectEntity getProject(final long id) {
    final String _sql = "SELECT * FROM project WHERE id = ? LIMIT 1";
    // Unlike the list queries, this one runs at once and returns a plain entity, so it does not
    // re-run when the table changes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Refuses to run inside a suspending transaction, like the writes above.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfHasOfflineMaps = CursorUtil.getColumnIndexOrThrow(_cursor, "hasOfflineMaps");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfMapStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "mapStyle");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final ProjectEntity _result;
      // moveToFirst is false when no project has that id, and the method then returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final Date _tmpCreated;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreated);
        }
        _tmpCreated = __dateConverter.toDate(_tmp);
        final Integer _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        }
        final boolean _tmpHasOfflineMaps;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasOfflineMaps);
        _tmpHasOfflineMaps = _tmp_1 != 0;
        final byte[] _tmpImage;
        _tmpImage = _cursor.getBlob(_cursorIndexOfImage);
        final String _tmpMapStyle;
        _tmpMapStyle = _cursor.getString(_cursorIndexOfMapStyle);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // Arguments follow the same constructor order as the list queries.
        _result = new ProjectEntity(_tmpName,_tmpAddress,_tmpCreated,_tmpUserId,_tmpHasOfflineMaps,_tmpImage,_tmpMapStyle,_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after the read, unlike the Flowable queries, since nothing runs this query
      // again.
      _statement.release();
    }
  }
}
