/*
 * Drives the signed-in user's project list in a Robolectric activity and checks what its row
 * buttons change in the list, the database and the offline map regions. Setup starts a local
 * backend, writes user 42 into shared preferences and stores three projects: two for that user and
 * one for user 7, which the list must leave out. It then starts offline downloads named after
 * North's id and after "999", opens the Projects tile and waits until two rows show. Each test
 * reaches a row's buttons by paging its ViewPager with `page`. Teardown stops the backend,
 * discards the database singleton and deletes every offline region, so the next test starts empty.
 */
package si.cynevia.pilot.activities.navigation.screens.loadProjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.clickDialogButton;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.clickTile;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.deleteAllRegions;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.dialogInput;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.dialogTitle;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.find;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.idle;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.names;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.regionNames;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.row;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.waitFor;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.mapbox.mapboxsdk.plugins.offline.model.OfflineDownloadOptions;
import com.mapbox.mapboxsdk.plugins.offline.offline.OfflinePlugin;
import com.mapbox.mapboxsdk.plugins.offline.utils.OfflineUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.LocalBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import si.cynevia.pilot.R;
import si.cynevia.pilot.activities.navigation.NavigationActivity;
import si.cynevia.pilot.loadProjects.recyclerView.viewComponents.ProjectDeleteView;
import si.cynevia.pilot.loadProjects.recyclerView.viewComponents.ProjectEditView;
import si.cynevia.pilot.missionEditor.MissionSettingsParameters;
import si.cynevia.pilot.missionEditor.model.MissionType;
import si.cynevia.pilot.missionEditor.model.points.AddVertexPoint;
import si.cynevia.pilot.missionEditor.model.points.StructurePoint;
import si.cynevia.pilot.missionEditor.model.points.VertexPoint;
import si.cynevia.pilot.persistence.PilotDatabase;
import si.cynevia.pilot.persistence.entities.MissionEntity;
import si.cynevia.pilot.persistence.entities.ProjectEntity;
import si.cynevia.pilot.persistence.entities.SettingsEntity;
import si.cynevia.pilot.persistence.entities.VertexEntity;
import si.cynevia.pilot.storage.MissionStorageHelper;

/**
 * The project list of the signed-in user: its pages' rename, duplicate, delete and delete-map
 * buttons, seen through the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ProjectListScreenTest {

    /**
     * The id written into the stored user data; only projects stored with this user id are
     * expected in the list.
     */
    private static final int USER = 42;

    private PilotDatabase database;
    /**
     * Ids returned by `storeNewProject`, used to name North's offline region and to compare
     * South's mission with its duplicate.
     */
    private long north;
    private long south;
    private NavigationActivity activity;
    private LocalBackend backend;

    @Before
    public void signInWithTwoProjects() throws Exception {
        // NavigationActivity fetches the signed-in user's preflight ads from the backend.
        backend = LocalBackend.start();
        // `commit` writes synchronously, so the user id is stored before the activity is built and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared pref", Context.MODE_PRIVATE).edit()
                .putString("user_data", "{\"id\":" + USER + "}").commit();
        // Closed and destroyed after each test, so every test gets a fresh database instance.
        database = PilotDatabase.Companion.getDatabase();
        MissionStorageHelper storage = new MissionStorageHelper(database);
        // One settings object is stored with all three projects; the duplicate test compares
        // South's stored settings with the copy's.
        MissionSettingsParameters settings = new MissionSettingsParameters();
        settings.setAltitude(75.0);
        settings.setStopAndGo(true);
        // North is a grid whose corners a and b have an `AddVertexPoint` between them;
        // `blockingGet` waits for the insert and yields the project id.
        north = storage.storeNewProject(project("North", USER), MissionType.GRID, Arrays.<StructurePoint>asList(
                new VertexPoint("a", 46.05, 14.50), new AddVertexPoint("ab", 46.055, 14.505),
                new VertexPoint("b", 46.06, 14.51)), settings).blockingGet();
        south = storage.storeNewProject(project("South", USER), MissionType.ROAD, Arrays.<StructurePoint>asList(
                new VertexPoint("c", 45.5, 13.6), new VertexPoint("d", 45.6, 13.7)), settings).blockingGet();
        // Stored for user 7, so the list must still show only two rows.
        storage.storeNewProject(project("Someone else's", 7), MissionType.GRID, Arrays.<StructurePoint>asList(
                new VertexPoint("e", 45.0, 13.0)), settings).blockingGet();
        // Only North gets a region named after its id, so only North's row shows the map
        // indicator. "999" matches no project and must survive North's delete map.
        download(String.valueOf(north));
        download("999");

        // `setup()` takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        clickTile(activity, "Projects");
        // The list fills from the database asynchronously, so the test polls instead of asserting
        // at once.
        waitFor(() -> names(activity).size() == 2);
    }

    @After
    public void closeDatabase() {
        backend.stop();
        database.close();
        PilotDatabase.Companion.destroyInstance();
        deleteAllRegions();
    }

    @Test
    public void renameDuplicateAndDeleteChangeTheList() throws Exception {
        // The rows appear in the order the projects were stored.
        assertEquals(Arrays.asList("North", "South"), names(activity));

        // Rename, on the right-hand page.
        page(row(activity, "North"), 2).findViewById(R.id.renameButton).performClick();
        // Lets the rename dialog open before its title and text field are read.
        idle(100);
        assertEquals("Project Name", dialogTitle());
        assertEquals("North", dialogInput().getText().toString());
        dialogInput().setText("North field");
        // The positive button saves the new name. The write finishes off the main thread, hence
        // `waitFor`.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> names(activity).equals(Arrays.asList("North field", "South")));

        // Duplicate: "<name> Copy", with copies of the mission, its settings and vertices.
        page(row(activity, "South"), 2).findViewById(R.id.duplicateButton).performClick();
        waitFor(() -> names(activity).equals(Arrays.asList("North field", "South", "South Copy")));
        // The third stored project is taken as the copy, the place the list shows it in.
        List<ProjectEntity> projects = database.projectDao().getAllForUser(USER).blockingFirst();
        long copy = projects.get(2).getId();
        assertEquals(Integer.valueOf(USER), projects.get(2).getUserId());
        // `mission` zeroes the records' own ids, so the lists are equal only if the type, every
        // setting and each vertex were copied.
        assertEquals(mission(south), mission(copy));

        // Delete, on the left-hand page, after the confirmation.
        page(row(activity, "North field"), 0).findViewById(R.id.deleteProjectButton).performClick();
        idle(100);
        assertEquals("Delete Project", dialogTitle());
        // The delete dialog's negative button is the one that removes the project.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> names(activity).equals(Arrays.asList("South", "South Copy")));
    }

    @Test
    public void deleteMapRemovesTheRegionsNamedByTheProjectsId() throws Exception {
        View northRow = row(activity, "North");
        View southRow = row(activity, "South");
        // North has a region named after its id and South does not, so only North shows the
        // indicator and South's delete-map button stays hidden.
        assertEquals(View.VISIBLE, northRow.findViewById(R.id.projectMapIndicatorImageView).getVisibility());
        assertEquals(View.INVISIBLE, southRow.findViewById(R.id.projectMapIndicatorImageView).getVisibility());
        assertEquals(View.INVISIBLE, page(southRow, 0).findViewById(R.id.deleteMapButton).getVisibility());

        View deleteMap = page(northRow, 0).findViewById(R.id.deleteMapButton);
        assertEquals(View.VISIBLE, deleteMap.getVisibility());
        deleteMap.performClick();
        // Gives the offline manager's delete callbacks and the row refresh time to run.
        idle(300);
        // Only the region named after North's id is removed; "999" remains.
        assertEquals(Arrays.asList("999"), regionNames());
        assertEquals(View.INVISIBLE, row(activity, "North").findViewById(R.id.projectMapIndicatorImageView).getVisibility());
        // Deleting the map leaves both projects in the list.
        assertEquals(Arrays.asList("North", "South"), names(activity));
    }

    /**
     * After the row above is removed, the rows left show their own project: delete map refreshes
     * the row it was tapped on, and a row reused for a project without a snapshot shows none.
     */
    @Test
    public void rowsLeftAfterARemovalShowTheirOwnProject() throws Exception {
        // South gets its own region, and the list is reopened from home so the rows are bound
        // again with it.
        download(String.valueOf(south));
        activity.findViewById(R.id.ib_home).performClick();
        idle(700);
        clickTile(activity, "Projects");
        waitFor(() -> names(activity).size() == 2);
        assertEquals(View.VISIBLE, row(activity, "South").findViewById(R.id.projectMapIndicatorImageView).getVisibility());

        // Deleting North moves South up into North's row position.
        page(row(activity, "North"), 0).findViewById(R.id.deleteProjectButton).performClick();
        idle(100);
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> names(activity).equals(Arrays.asList("South")));
        // Delete map is tapped on the row now showing South, and that row's indicator must update.
        page(row(activity, "South"), 0).findViewById(R.id.deleteMapButton).performClick();
        idle(300);
        assertEquals(View.INVISIBLE, row(activity, "South").findViewById(R.id.projectMapIndicatorImageView).getVisibility());

        // A project with no snapshot image is added while the list is open and lands in a row that
        // showed another project before.
        ProjectEntity withoutSnapshot = project("East", USER);
        withoutSnapshot.setImage(null);
        new MissionStorageHelper(database).storeNewProject(withoutSnapshot, MissionType.GRID, Arrays.<StructurePoint>asList(
                new VertexPoint("f", 46.2, 14.3)), new MissionSettingsParameters()).blockingGet();
        waitFor(() -> names(activity).equals(Arrays.asList("South", "East")));
        // A null pager background means the reused row kept no earlier project's snapshot.
        assertNull(row(activity, "East").findViewById(R.id.viewPager).getBackground());
    }

    /** Turns the row's pager to the page with the arrow buttons; returns the page. */
    private static View page(View row, int page) {
        // Pages run from 0 to 2 and each arrow tap moves one page, so at most two taps reach any
        // page. For example, from page 1 to page 0 takes a single left tap.
        ViewPager pager = row.findViewById(R.id.viewPager);
        for (int i = 0; i < 2 && pager.getCurrentItem() != page; i++) {
            row.findViewById(page < pager.getCurrentItem() ? R.id.goLeftButton : R.id.goRightButton).performClick();
            // Lets the pager's page animation finish before the current item is read again.
            idle(500);
        }
        // Fails here if two taps did not reach the page.
        assertEquals(page, pager.getCurrentItem());
        // Page 0 is searched for a `ProjectDeleteView`; any other page for a `ProjectEditView`.
        Class<? extends View> type = page == 0 ? ProjectDeleteView.class : ProjectEditView.class;
        return find(pager, type);
    }

    /** The project's mission as stored: type, settings and vertices, without their own ids. */
    private List<Object> mission(long projectId) {
        List<MissionEntity> missions = database.missionDao().getMissionsForProject(projectId);
        // A stored project is expected to hold exactly one mission.
        assertEquals(1, missions.size());
        long id = missions.get(0).getId();
        SettingsEntity settings = database.settingsDao().getSettingsForMission(id);
        List<Object> result = new ArrayList<>();
        result.add(missions.get(0).getType());
        // Every setting is passed back unchanged except the last two arguments, which are set to
        // 0, so settings of different missions compare equal on everything else.
        result.add(settings.copy(settings.getStructureRotationAngle(), settings.getPathAngle(),
                settings.getFrontOverlap(), settings.getSideOverlap(), settings.getMaxSpeed(),
                settings.getCameraAngle(), settings.getAltitude(), settings.getNumOfLines(),
                settings.getAngleBetweenImages(), settings.getDoubleGrid(), settings.getStopAndGo(),
                settings.getCurvedMode(), settings.getTimeMode(), settings.getAltitudeA(),
                settings.getCameraAngleA(), settings.getAltitudeB(), settings.getCameraAngleB(),
                settings.getAltitudeC(), settings.getCameraAngleC(), settings.getCameraFocalLength(),
                settings.getCameraSensorSize(), settings.getCameraSensorResolution(), 0, 0));
        // The vertices are compared in the order the DAO returns them, with the last two fields
        // zeroed the same way.
        for (VertexEntity vertex : database.vertexDao().getVerticesForMission(id)) {
            result.add(vertex.copy(vertex.getIndex(), vertex.getCustomIdentifier(), vertex.getType(),
                    vertex.getCoordinates(), 0, 0));
        }
        return result;
    }

    private static ProjectEntity project(String name, int userId) {
        // Every test project gets a one-byte image and the "satellite" value;
        // `rowsLeftAfterARemovalShowTheirOwnProject` clears the image for its snapshot-less
        // project.
        return new ProjectEntity(name, "Ljubljana", new Date(), userId, false, new byte[] {1}, "satellite", 0);
    }

    private static void download(String regionName) {
        // The region has no bounds set, zoom 14 to 18 and pixel ratio 2. Its name goes into the
        // metadata through `convertRegionName`, which `regionNames` reads back as
        // `FIELD_REGION_NAME`.
        OfflinePlugin.getInstance(RuntimeEnvironment.getApplication()).startDownload(OfflineDownloadOptions.builder()
                .definition(new OfflineTilePyramidRegionDefinition("satellite", null, 14.0, 18.0, 2f))
                .metadata(OfflineUtils.convertRegionName(regionName))
                .build());
    }
}
