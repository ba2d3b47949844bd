/*
 * Builds a version-1 SQLite file by hand, then opens it through PersistenceModule so Room runs its
 * migration chain on a real file. It then reads the old rows back through the DAOs and
 * MissionStorageHelper. writeVersion1Database must run before provideDatabase, because Room
 * creates a new database rather than migrating when no file exists yet. The After method closes
 * the singleton and drops it, so a later test gets a new instance instead of this migrated one.
 */
package si.cynevia.pilot.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import si.cynevia.pilot.PilotApplication;
import si.cynevia.pilot.dagger.modules.PersistenceModule;
import si.cynevia.pilot.missionEditor.MissionSettingsParameters;
import si.cynevia.pilot.persistence.entities.MissionEntity;
import si.cynevia.pilot.persistence.entities.ProjectEntity;
import si.cynevia.pilot.persistence.entities.SettingsEntity;
import si.cynevia.pilot.persistence.entities.VertexEntity;
import si.cynevia.pilot.storage.MissionStorageHelper;

/**
 * A "pilot" database of version 1, written with plain SQLite in the schema that MIGRATION_1_2
 * starts from (project without userId; settings without the columns of MIGRATION_2_3 and
 * MIGRATION_3_4), is opened by the app's database provider: Room migrates it to version 4, the
 * schema check passes, and the existing project reads back with its mission, settings and vertices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PilotApplication.class)
public class MigrationTest {

    /**
     * Creation time in epoch milliseconds, written into both the project and mission rows and
     * compared after migration.
     */
    private static final long CREATED = 1600000000000L;

    @After
    public void closeDatabase() {
        // The connection is closed before destroyInstance, so the next getDatabase builds a new
        // database.
        PilotDatabase.Companion.getDatabase().close();
        PilotDatabase.Companion.destroyInstance();
    }

    @Test
    public void migrationsFromVersion1To4KeepAnExistingProject() {
        // The cast holds because Config sets PilotApplication as the test's application.
        PilotApplication app = (PilotApplication) RuntimeEnvironment.getApplication();
        // Runs before the provider opens the file, so the file is found at version 1.
        writeVersion1Database(app);

        // The database comes from the app's own provider, so the test covers the migrations that
        // provider registers.
        PilotDatabase database = new PersistenceModule(app).provideDatabase();

        // Id 1 is the project row: AUTOINCREMENT gives the first insert into an empty table the id
        // 1.
        ProjectEntity project = database.projectDao().getProject(1);
        assertEquals("Old field", project.getName());
        assertEquals(CREATED, project.getCreated().getTime());
        // The column added by MIGRATION_1_2 is NULL: the project counts as unassigned.
        assertNull(project.getUserId());
        // getAllUnassigned returns a stream; blockingFirst waits for its first list.
        List<ProjectEntity> unassigned = database.projectDao().getAllUnassigned().blockingFirst();
        assertEquals(1, unassigned.size());
        assertEquals(project, unassigned.get(0));

        // The mission is found through projectId 1, as it was written under the old schema.
        MissionEntity mission = database.missionDao().getFirstForProject(1);
        assertEquals("POLYGON", mission.getType());

        SettingsEntity settings = database.settingsDao().getSettingsForMission(mission.getId());
        assertEquals(80.0, settings.getAltitude(), 0.0);
        // Neither stopAndGo nor altitudeA exists in the version-1 settings table, so the migrated
        // row has no value for them.
        assertNull(settings.getStopAndGo());
        assertNull(settings.getAltitudeA());
        // The version-1 height column holds 4.0, and it reads back as the camera sensor size's
        // height.
        assertEquals(4.0f, settings.getCameraSensorSize().getHeight(), 0f);
        MissionSettingsParameters parameters = new MissionSettingsParameters();
        // The altitude A column is null, yet restoring yields 54.0 for it, while altitude comes
        // straight from the stored 80.
        new MissionStorageHelper(database).restoreMissionParameters(parameters, project);
        assertEquals(80.0, parameters.getAltitude(), 0.0);
        assertEquals(54.0, parameters.getAltitudeA(), 0.0);

        List<VertexEntity> vertices = database.vertexDao().getVerticesForMission(mission.getId());
        // Both vertices come back in index order: v0 at latitude 46.1, and v1 at longitude 14.6 +
        // 0.1 = 14.7.
        assertEquals(2, vertices.size());
        assertEquals("v0", vertices.get(0).getCustomIdentifier());
        assertEquals(46.1, vertices.get(0).getCoordinates().getLatitude(), 0.0);
        assertEquals("v1", vertices.get(1).getCustomIdentifier());
        assertEquals(14.7, vertices.get(1).getCoordinates().getLongitude(), 0.0);

        // The migrated database takes new rows in the new columns.
        SettingsEntity updated = database.settingsDao().getSettings(settings.getId());
        updated.setAltitudeA(33.0);
        database.settingsDao().update(updated);
        // The value is read again through getSettings rather than from the object in hand, which
        // shows it was stored.
        assertEquals(Double.valueOf(33.0), database.settingsDao().getSettings(settings.getId()).getAltitudeA());
    }

    private static void writeVersion1Database(Context context) {
        // The same database file name the migrated database is read from.
        File file = context.getDatabasePath("pilot");
        // The databases directory may not exist yet in a fresh Robolectric app, and opening the
        // file needs it.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The table definitions must match the version-1 schema the migrations start from; a
        // column that differs would make Room's final schema check fail.
        db.execSQL("CREATE TABLE `mission` (`name` TEXT, `created` INTEGER, `type` TEXT NOT NULL, "
                + "`projectId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE `project` (`name` TEXT, `address` TEXT, `created` INTEGER NOT NULL, "
                + "`hasOfflineMaps` INTEGER NOT NULL, `image` BLOB, `mapStyle` TEXT NOT NULL, "
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE `settings` (`structureRotationAngle` REAL NOT NULL, "
                + "`pathAngle` REAL NOT NULL, `frontOverlap` REAL NOT NULL, `sideOverlap` REAL NOT NULL, "
                + "`maxSpeed` REAL NOT NULL, `cameraAngle` INTEGER NOT NULL, `altitude` REAL NOT NULL, "
                + "`numOfLines` INTEGER NOT NULL, `angleBetweenImages` REAL NOT NULL, "
                + "`doubleGrid` INTEGER NOT NULL, `cameraFocalLength` INTEGER NOT NULL, "
                + "`mission_id` INTEGER NOT NULL, `settings_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "`width` REAL, `height` REAL, `resolution_width` REAL, `resolution_height` REAL, "
                + "FOREIGN KEY(`mission_id`) REFERENCES `mission`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The unique index on mission_id allows only one settings row per mission.
        db.execSQL("CREATE UNIQUE INDEX `index_settings_mission_id` ON `settings` (`mission_id`)");
        db.execSQL("CREATE TABLE `vertex` (`index` INTEGER NOT NULL, `customIdentifier` TEXT NOT NULL, "
                + "`type` TEXT NOT NULL, `mission_id` INTEGER NOT NULL, "
                + "`vertex_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL, `longitude` REAL, "
                + "FOREIGN KEY(`mission_id`) REFERENCES `mission`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");

        // image is left NULL, while every NOT NULL column without a default is set; otherwise
        // insertOrThrow would throw.
        ContentValues project = new ContentValues();
        project.put("name", "Old field");
        project.put("address", "Kranj");
        project.put("created", CREATED);
        project.put("hasOfflineMaps", 0);
        project.put("mapStyle", "satellite");
        // insertOrThrow returns the new row id, which the mission row uses as its projectId.
        long projectId = db.insertOrThrow("project", null, project);

        ContentValues mission = new ContentValues();
        // The mission has no name; type is NOT NULL and must be set.
        mission.put("created", CREATED);
        mission.put("type", "POLYGON");
        mission.put("projectId", projectId);
        long missionId = db.insertOrThrow("mission", null, mission);

        ContentValues settings = new ContentValues();
        settings.put("structureRotationAngle", 0.0);
        settings.put("pathAngle", 15.0);
        settings.put("frontOverlap", 0.7);
        settings.put("sideOverlap", 0.7);
        settings.put("maxSpeed", 5.0);
        settings.put("cameraAngle", 90);
        settings.put("altitude", 80.0);
        settings.put("numOfLines", 4);
        settings.put("angleBetweenImages", 10.0);
        settings.put("doubleGrid", 0);
        settings.put("cameraFocalLength", 3670);
        settings.put("mission_id", missionId);
        // width and height fill the nullable sensor columns, and the resolution columns stay NULL.
        settings.put("width", 6.0);
        settings.put("height", 4.0);
        db.insertOrThrow("settings", null, settings);

        for (int i = 0; i < 2; i++) {
            ContentValues vertex = new ContentValues();
            // index is an SQL keyword, so the column name is quoted with backticks.
            vertex.put("`index`", i);
            vertex.put("customIdentifier", "v" + i);
            vertex.put("type", "vertex");
            vertex.put("mission_id", missionId);
            // Vertex 0 is at (46.1, 14.6) and vertex 1 at (47.1, 14.7).
            vertex.put("latitude", 46.1 + i);
            vertex.put("longitude", 14.6 + 0.1 * i);
            db.insertOrThrow("vertex", null, vertex);
        }
        // setVersion writes user_version, which Room reads as the version to migrate from. Closing
        // releases the file before Room opens it.
        db.setVersion(1);
        db.close();
    }
}
