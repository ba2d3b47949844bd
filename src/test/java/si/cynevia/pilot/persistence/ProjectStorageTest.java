package si.cynevia.pilot.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.reactivex.subscribers.TestSubscriber;

import java.util.Arrays;
import java.util.Date;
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
import si.cynevia.pilot.missionEditor.model.MissionType;
import si.cynevia.pilot.missionEditor.model.points.AddVertexPoint;
import si.cynevia.pilot.missionEditor.model.points.StructurePoint;
import si.cynevia.pilot.missionEditor.model.points.VertexPoint;
import si.cynevia.pilot.persistence.entities.MissionEntity;
import si.cynevia.pilot.persistence.entities.ProjectEntity;
import si.cynevia.pilot.persistence.entities.SettingsEntity;
import si.cynevia.pilot.persistence.entities.VertexEntity;
import si.cynevia.pilot.storage.MissionStorageHelper;

/**
 * The database the app's Dagger module provides, opened by Room's runtime through
 * PilotDatabase_Impl: a project saved by MissionStorageHelper reads back whole, and the project
 * list's Flowable emits again when a project is added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PilotApplication.class)
public class ProjectStorageTest {

    @After
    public void closeDatabase() {
        PilotDatabase.Companion.getDatabase().close();
        PilotDatabase.Companion.destroyInstance();
    }

    @Test
    public void storesProjectWithMissionSettingsAndVerticesAndListEmitsAgain() throws Exception {
        PilotApplication app = (PilotApplication) RuntimeEnvironment.getApplication();
        PilotDatabase database = new PersistenceModule(app).provideDatabase();
        assertSame(PilotDatabase.Companion.getDatabase(), database);
        assertTrue(database instanceof PilotDatabase_Impl);

        TestSubscriber<List<ProjectEntity>> projects = database.projectDao().getAllForUser(7).test();
        assertEquals(0, awaitLastSize(projects, 0));

        MissionSettingsParameters parameters = new MissionSettingsParameters();
        parameters.setAltitude(75.0);
        parameters.setFrontOverlap(0.8);
        parameters.setCameraAngle(60);
        parameters.setNumOfLines(6);
        parameters.setDoubleGrid(true);
        parameters.setStopAndGo(true);
        parameters.setAltitudeB(40.0);
        List<StructurePoint> points = Arrays.<StructurePoint>asList(
                new VertexPoint("a", 46.05, 14.50),
                new AddVertexPoint("ab", 46.055, 14.505),
                new VertexPoint("b", 46.06, 14.51));
        ProjectEntity project = new ProjectEntity("Field", "Ljubljana", new Date(), 7, false,
                new byte[] {1, 2, 3}, "satellite", 0);

        MissionStorageHelper storage = new MissionStorageHelper(database);
        long projectId = storage.storeNewProject(project, MissionType.GRID, points, parameters)
                .blockingGet();
        // The open list emits again once the new project is stored.
        assertEquals(1, awaitLastSize(projects, 1));

        ProjectEntity stored = database.projectDao().getProject(projectId);
        assertEquals("Field", stored.getName());
        assertEquals(Integer.valueOf(7), stored.getUserId());
        assertEquals(project.getCreated(), stored.getCreated());
        assertTrue(Arrays.equals(new byte[] {1, 2, 3}, stored.getImage()));

        List<MissionEntity> missions = database.missionDao().getMissionsForProject(projectId);
        assertEquals(1, missions.size());
        assertEquals("GRID", missions.get(0).getType());
        assertEquals(missions.get(0), database.missionDao().getFirstForProject(projectId));

        SettingsEntity settings = database.settingsDao().getSettingsForMission(missions.get(0).getId());
        assertEquals(75.0, settings.getAltitude(), 0.0);
        assertEquals(Boolean.TRUE, settings.getStopAndGo());
        assertEquals(0f, settings.getCameraSensorSize().getWidth(), 0f);

        MissionSettingsParameters restored = new MissionSettingsParameters();
        storage.restoreMissionParameters(restored, stored);
        assertEquals(75.0, restored.getAltitude(), 0.0);
        assertEquals(0.8, restored.getFrontOverlap(), 0.0);
        assertEquals(60, restored.getCameraAngle());
        assertEquals(6, restored.getNumOfLines());
        assertTrue(restored.getDoubleGrid());
        assertTrue(restored.getStopAndGo());
        assertEquals(40.0, restored.getAltitudeB(), 0.0);

        List<StructurePoint> readBack = storage.getStructurePoints(stored);
        assertEquals(3, readBack.size());
        for (int i = 0; i < points.size(); i++) {
            assertEquals(points.get(i).getClass(), readBack.get(i).getClass());
            assertEquals(points.get(i).getId(), readBack.get(i).getId());
            assertEquals(points.get(i).getLatitude(), readBack.get(i).getLatitude(), 0.0);
            assertEquals(points.get(i).getLongitude(), readBack.get(i).getLongitude(), 0.0);
        }

        // A second project of the user reaches the open list too.
        database.projectDao().insert(new ProjectEntity("Road", null, new Date(), 7, false, null, "streets", 0));
        assertEquals(2, awaitLastSize(projects, 2));
        projects.assertNoErrors();
        projects.dispose();

        // updateProject writes in the background (Anko's doAsync replacement).
        stored.setName("Field renamed");
        storage.updateProject(stored);
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline
                && !"Field renamed".equals(database.projectDao().getProject(projectId).getName())) {
            Thread.sleep(10);
        }
        assertEquals("Field renamed", database.projectDao().getProject(projectId).getName());

        // Deleting the mission takes its settings and vertices with it (ON DELETE CASCADE).
        database.missionDao().deleteMission(missions.get(0));
        assertNull(database.settingsDao().getSettingsForMission(missions.get(0).getId()));
        assertTrue(database.vertexDao().getVerticesForMission(missions.get(0).getId()).isEmpty());
        assertNotNull(database.projectDao().getProject(projectId));
    }

    /** Waits up to 5 s for the Flowable's latest list to have the wanted size; returns its size. */
    private static int awaitLastSize(TestSubscriber<List<ProjectEntity>> subscriber, int wanted)
            throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        int size = -1;
        while (System.currentTimeMillis() < deadline && size != wanted) {
            List<List<ProjectEntity>> values = subscriber.values();
            size = values.isEmpty() ? -1 : values.get(values.size() - 1).size();
            if (size != wanted) {
                Thread.sleep(10);
            }
        }
        return size;
    }
}
