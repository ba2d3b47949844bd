package si.cynevia.pilot.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import si.cynevia.pilot.PilotApplication;
import si.cynevia.pilot.missionEditor.MissionSettingsParameters;
import si.cynevia.pilot.missionEditor.model.MissionType;
import si.cynevia.pilot.missionEditor.model.points.StructurePoint;
import si.cynevia.pilot.missionEditor.model.points.VertexPoint;
import si.cynevia.pilot.persistence.entities.ProjectEntity;
import si.cynevia.pilot.storage.MissionStorageHelper;

/**
 * A save that fails leaves the database as it was: MissionStorageHelper writes a project and its
 * mission in one transaction of the Room database (PilotDatabase_Impl).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PilotApplication.class)
public class ProjectStorageTest {

    @After
    public void closeDatabase() {
        // Close and drop the singleton so the next test gets a new instance.
        PilotDatabase.Companion.getDatabase().close();
        PilotDatabase.Companion.destroyInstance();
    }

    @Test
    public void aFailedSaveLeavesTheDatabaseAsItWas() {
        // The same instance the storage helper writes to.
        PilotDatabase database = PilotDatabase.Companion.getDatabase();
        MissionStorageHelper storage = new MissionStorageHelper(database);
        MissionSettingsParameters parameters = new MissionSettingsParameters();

        // A mission without a structure is not stored.
        assertTrue(storage.storeNewProject(project("Empty"), MissionType.GRID,
                Collections.<StructurePoint>emptyList(), parameters).materialize().blockingGet().isOnError());
        // User 7 is the one that project() assigns.
        assertTrue(database.projectDao().getAllForUser(7).blockingFirst().isEmpty());

        // Updating a project that has no mission fails after the project row was written: the
        // transaction takes the row back.
        long id = database.projectDao().insert(project("Without mission"));
        ProjectEntity changed = database.projectDao().getProject(id);
        changed.setName("Changed");
        assertTrue(storage.updateProjectFromMap(changed, Arrays.<StructurePoint>asList(
                new VertexPoint("a", 46.0, 14.5)), parameters).materialize().blockingGet().isOnError());
        // The rename is taken back, not kept.
        assertEquals("Without mission", database.projectDao().getProject(id).getName());
        // The vertex passed in is not kept either.
        assertTrue(database.vertexDao().getAll().isEmpty());
    }

    private static ProjectEntity project(String name) {
        return new ProjectEntity(name, null, new Date(), 7, false, null, "satellite", 0);
    }
}
