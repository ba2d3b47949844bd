/*
 * Builds Room's open helper for the pilot database and hands out its four DAOs. createOpenHelper
 * wraps a delegate whose callbacks create the tables on a new file, drop them for a destructive
 * migration, switch foreign keys on at every open, and compare each table with its expected shape.
 * The invalidation tracker watches the same four tables, so Room can tell observers which tables a
 * write changed. Each DAO is built on first request and then reused, and clearAllTables empties
 * all four tables in one transaction.
 */
package si.cynevia.pilot.persistence;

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
import java.util.Set;

import si.cynevia.pilot.persistence.dao.MissionDao;
import si.cynevia.pilot.persistence.dao.MissionDao_Impl;
import si.cynevia.pilot.persistence.dao.ProjectDao;
import si.cynevia.pilot.persistence.dao.ProjectDao_Impl;
import si.cynevia.pilot.persistence.dao.SettingsDao;
import si.cynevia.pilot.persistence.dao.SettingsDao_Impl;
import si.cynevia.pilot.persistence.dao.VertexDao;
import si.cynevia.pilot.persistence.dao.VertexDao_Impl;

/**
 * Room implementation of PilotDatabase, schema version 4: the tables `mission`, `project`,
 * `settings` and `vertex` as the entities and the DAO implementations name them. A database of
 * version 1 to 3 is brought to this schema by the migrations of PilotDatabase, and is then checked
 * against it column by column in onValidateSchema.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PilotDatabase_Impl extends PilotDatabase {
  // Each DAO field starts null and is filled by its getter on first use; volatile makes the
  // unlocked first read in the getter see an instance that another thread finished building.
  private volatile MissionDao _missionDao;

  private volatile ProjectDao _projectDao;

  private volatile SettingsDao _settingsDao;

  private volatile VertexDao _vertexDao;

  // Room calls this while it builds the database; the delegate below only runs once a connection
  // is opened through the returned helper.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 is the schema version, so a file at a lower version goes to the migrations; the hash
    // passed after the delegate must match the one stored in room_master_table, or the open fails.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // mission has projectId but no foreign key, so deleting a project does not touch its
        // missions at the database level; AUTOINCREMENT keeps the ids of deleted missions from
        // being reused.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mission` (`name` TEXT, `created` INTEGER, `type` TEXT NOT NULL, `projectId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // project is likewise standalone; image holds the snapshot bytes that
        // ProjectItemDiffCallback compares by content.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `project` (`name` TEXT, `address` TEXT, `created` INTEGER NOT NULL, `userId` INTEGER, `hasOfflineMaps` INTEGER NOT NULL, `image` BLOB, `mapStyle` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Holds one settings row per mission, removed with its mission through ON DELETE CASCADE;
        // columns declared without NOT NULL accept null, so code that reads them must allow for
        // it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`structureRotationAngle` REAL NOT NULL, `pathAngle` REAL NOT NULL, `frontOverlap` REAL NOT NULL, `sideOverlap` REAL NOT NULL, `maxSpeed` REAL NOT NULL, `cameraAngle` INTEGER NOT NULL, `altitude` REAL NOT NULL, `numOfLines` INTEGER NOT NULL, `angleBetweenImages` REAL NOT NULL, `doubleGrid` INTEGER NOT NULL, `stopAndGo` INTEGER, `curvedMode` INTEGER, `timeMode` INTEGER, `altitudeA` REAL, `cameraAngleA` INTEGER, `altitudeB` REAL, `cameraAngleB` INTEGER, `altitudeC` REAL, `cameraAngleC` INTEGER, `cameraFocalLength` INTEGER NOT NULL, `mission_id` INTEGER NOT NULL, `settings_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `width` REAL, `height` REAL, `resolution_width` REAL, `resolution_height` REAL, FOREIGN KEY(`mission_id`) REFERENCES `mission`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The unique index allows at most one settings row per mission_id and also serves lookups
        // of settings by mission.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_settings_mission_id` ON `settings` (`mission_id`)");
        // Holds the outline points of a mission and cascades with it like settings; index is
        // quoted because INDEX is an SQL keyword, and nothing enforces unique index values within
        // a mission.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vertex` (`index` INTEGER NOT NULL, `customIdentifier` TEXT NOT NULL, `type` TEXT NOT NULL, `mission_id` INTEGER NOT NULL, `vertex_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL, `longitude` REAL, FOREIGN KEY(`mission_id`) REFERENCES `mission`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Room's own bookkeeping table; its single row, id 42, holds the identity_hash that is
        // checked on every open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash is the MD5 of the CREATE statements above; it changes with the schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a5b278e908f523064d1abe38678e1109')");
      }

      // Used when Room falls back to destructive migration: the tables go away, createAllTables
      // then recreates them, and each registered callback is told.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `mission`");
        _db.execSQL("DROP TABLE IF EXISTS `project`");
        _db.execSQL("DROP TABLE IF EXISTS `settings`");
        _db.execSQL("DROP TABLE IF EXISTS `vertex`");
        // mCallbacks may be null, so each callback loop here checks it first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks can already write to the tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before anything else, so the database object and its callbacks work on this
        // connection.
        mDatabase = _db;
        // The ON DELETE CASCADE of settings and vertex works only with foreign keys on.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracker that records writes to the four tables, using the connection just
        // opened.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before migrations run, drops any triggers Room created to keep FTS tables in sync.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Each table read back from the file must equal the one the entities describe: same
      // columns with the same type affinity, NOT NULL and primary key position, same foreign keys
      // and indices. A migration that leaves out a column fails here.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns are given as name, declared type, NOT NULL, position in the primary key
        // (0 for none) and default; the 5 is the column count.
        final HashMap<String, TableInfo.Column> _columnsMission = new HashMap<String, TableInfo.Column>(5);
        _columnsMission.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMission.put("created", new TableInfo.Column("created", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMission.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMission.put("projectId", new TableInfo.Column("projectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMission.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMission = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMission = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMission = new TableInfo("mission", _columnsMission, _foreignKeysMission, _indicesMission);
        final TableInfo _existingMission = TableInfo.read(_db, "mission");
        // On a mismatch, validation stops at this table and the message shows the expected and
        // found shapes; Room then refuses to open the database.
        if (! _infoMission.equals(_existingMission)) {
          return new RoomOpenHelper.ValidationResult(false, "mission(si.cynevia.pilot.persistence.entities.MissionEntity).\n"
                  + " Expected:\n" + _infoMission + "\n"
                  + " Found:\n" + _existingMission);
        }
        // Eight columns; created, hasOfflineMaps, mapStyle and the id primary key must be NOT NULL
        // in the file as well.
        final HashMap<String, TableInfo.Column> _columnsProject = new HashMap<String, TableInfo.Column>(8);
        _columnsProject.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("userId", new TableInfo.Column("userId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("hasOfflineMaps", new TableInfo.Column("hasOfflineMaps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("image", new TableInfo.Column("image", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("mapStyle", new TableInfo.Column("mapStyle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProject = new TableInfo("project", _columnsProject, _foreignKeysProject, _indicesProject);
        final TableInfo _existingProject = TableInfo.read(_db, "project");
        if (! _infoProject.equals(_existingProject)) {
          return new RoomOpenHelper.ValidationResult(false, "project(si.cynevia.pilot.persistence.entities.ProjectEntity).\n"
                  + " Expected:\n" + _infoProject + "\n"
                  + " Found:\n" + _existingProject);
        }
        // There are 26 columns. The nullable ones, stopAndGo through cameraAngleC and the four
        // size columns, must also be nullable in the file, since NOT NULL is part of the
        // comparison.
        final HashMap<String, TableInfo.Column> _columnsSettings = new HashMap<String, TableInfo.Column>(26);
        _columnsSettings.put("structureRotationAngle", new TableInfo.Column("structureRotationAngle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("pathAngle", new TableInfo.Column("pathAngle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("frontOverlap", new TableInfo.Column("frontOverlap", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("sideOverlap", new TableInfo.Column("sideOverlap", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("maxSpeed", new TableInfo.Column("maxSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("cameraAngle", new TableInfo.Column("cameraAngle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("numOfLines", new TableInfo.Column("numOfLines", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("angleBetweenImages", new TableInfo.Column("angleBetweenImages", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("doubleGrid", new TableInfo.Column("doubleGrid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("stopAndGo", new TableInfo.Column("stopAndGo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("curvedMode", new TableInfo.Column("curvedMode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("timeMode", new TableInfo.Column("timeMode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("altitudeA", new TableInfo.Column("altitudeA", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("cameraAngleA", new TableInfo.Column("cameraAngleA", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("altitudeB", new TableInfo.Column("altitudeB", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("cameraAngleB", new TableInfo.Column("cameraAngleB", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("altitudeC", new TableInfo.Column("altitudeC", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("cameraAngleC", new TableInfo.Column("cameraAngleC", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("cameraFocalLength", new TableInfo.Column("cameraFocalLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("mission_id", new TableInfo.Column("mission_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("settings_id", new TableInfo.Column("settings_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The Size fields width and height are stored as REAL; resolution_width and
        // resolution_height form a second pair of the same shape.
        _columnsSettings.put("width", new TableInfo.Column("width", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("height", new TableInfo.Column("height", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("resolution_width", new TableInfo.Column("resolution_width", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("resolution_height", new TableInfo.Column("resolution_height", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettings = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, ON DELETE, ON UPDATE, the local columns and the
        // referenced columns; a settings table without the cascade fails validation.
        _foreignKeysSettings.add(new TableInfo.ForeignKey("mission", "CASCADE", "NO ACTION",Arrays.asList("mission_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSettings = new HashSet<TableInfo.Index>(1);
        // true marks the index as unique, matching the CREATE UNIQUE INDEX above; a plain index of
        // that name would not match.
        _indicesSettings.add(new TableInfo.Index("index_settings_mission_id", true, Arrays.asList("mission_id")));
        final TableInfo _infoSettings = new TableInfo("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        final TableInfo _existingSettings = TableInfo.read(_db, "settings");
        if (! _infoSettings.equals(_existingSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "settings(si.cynevia.pilot.persistence.entities.SettingsEntity).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }
        // Seven columns; latitude and longitude are the only nullable ones.
        final HashMap<String, TableInfo.Column> _columnsVertex = new HashMap<String, TableInfo.Column>(7);
        _columnsVertex.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVertex.put("customIdentifier", new TableInfo.Column("customIdentifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVertex.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVertex.put("mission_id", new TableInfo.Column("mission_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVertex.put("vertex_id", new TableInfo.Column("vertex_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVertex.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVertex.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVertex = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysVertex.add(new TableInfo.ForeignKey("mission", "CASCADE", "NO ACTION",Arrays.asList("mission_id"), Arrays.asList("id")));
        // Without an index on vertex.mission_id, a cascade from mission has to scan the vertex
        // table.
        final HashSet<TableInfo.Index> _indicesVertex = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVertex = new TableInfo("vertex", _columnsVertex, _foreignKeysVertex, _indicesVertex);
        final TableInfo _existingVertex = TableInfo.read(_db, "vertex");
        if (! _infoVertex.equals(_existingVertex)) {
          return new RoomOpenHelper.ValidationResult(false, "vertex(si.cynevia.pilot.persistence.entities.VertexEntity).\n"
                  + " Expected:\n" + _infoVertex + "\n"
                  + " Found:\n" + _existingVertex);
        }
        // All four tables matched, so the open or migration goes ahead.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a5b278e908f523064d1abe38678e1109");
    // The helper gets the builder's file name; Room passes a null name for an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the builder decides which SQLite implementation backs the helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // There are no FTS shadow tables or views, so both maps are empty and the tracker watches only
  // the four named tables.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "mission","project","settings","vertex");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, since emptying and
    // vacuuming can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Deferred foreign keys let the tables be emptied in any order within the transaction.
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // mission goes first. With foreign keys on, its cascade also removes the settings and vertex
      // rows, and the later DELETEs catch any rows left, as happens when foreign keys were
      // switched off.
      _db.execSQL("DELETE FROM `mission`");
      _db.execSQL("DELETE FROM `project`");
      _db.execSQL("DELETE FROM `settings`");
      _db.execSQL("DELETE FROM `vertex`");
      // Without this call, endTransaction below rolls every delete back, which is what happens
      // when a DELETE throws.
      super.setTransactionSuccessful();
    } finally {
      // This sits in finally, so the transaction is closed and foreign keys are restored even when
      // a delete fails.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Writes the WAL back into the main file so the deleted rows leave it too; the cursor is
      // closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when the caller still holds one open.
      if (!_db.inTransaction()) {
        // Rebuilds the file to give the freed pages back.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: the fast path returns the cached DAO without locking; otherwise the
  // lock on the database and a second null check make sure only one MissionDao_Impl is built.
  @Override
  public MissionDao missionDao() {
    if (_missionDao != null) {
      return _missionDao;
    } else {
      synchronized(this) {
        if(_missionDao == null) {
          _missionDao = new MissionDao_Impl(this);
        }
        return _missionDao;
      }
    }
  }

  // Same lazy, once-only construction as missionDao, for projects.
  @Override
  public ProjectDao projectDao() {
    if (_projectDao != null) {
      return _projectDao;
    } else {
      synchronized(this) {
        if(_projectDao == null) {
          _projectDao = new ProjectDao_Impl(this);
        }
        return _projectDao;
      }
    }
  }

  // Same pattern for the settings DAO.
  @Override
  public SettingsDao settingsDao() {
    if (_settingsDao != null) {
      return _settingsDao;
    } else {
      synchronized(this) {
        if(_settingsDao == null) {
          _settingsDao = new SettingsDao_Impl(this);
        }
        return _settingsDao;
      }
    }
  }

  // Same pattern for the vertex DAO; all four getters share one lock, the database instance.
  @Override
  public VertexDao vertexDao() {
    if (_vertexDao != null) {
      return _vertexDao;
    } else {
      synchronized(this) {
        if(_vertexDao == null) {
          _vertexDao = new VertexDao_Impl(this);
        }
        return _vertexDao;
      }
    }
  }
}
