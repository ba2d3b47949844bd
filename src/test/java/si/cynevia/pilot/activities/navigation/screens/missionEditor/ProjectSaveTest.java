/*
 * Robolectric tests that save the mission editor's work as projects of a signed-in user and then
 * read the projects back, both from PilotDatabase and through the project list and the reopened
 * editor. Each test starts with a local backend, user 42 written into shared preferences with
 * offline maps on, and a freshly set-up NavigationActivity. Teardown clears the database singleton
 * and the downloaded regions, so each test starts with no projects. The tests snapshot the
 * editor's structure points and settings before a save and compare them after reopening. Saves
 * finish asynchronously, so the helpers poll the database or the UI until the expected state
 * appears.
 */
package si.cynevia.pilot.activities.navigation.screens.missionEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.clickDialogButton;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.clickTile;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.currentScreen;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.deleteAllRegions;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.dialogInput;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.dialogTitle;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.find;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.idle;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.names;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.regionNames;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.row;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.tap;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.text;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.waitFor;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.LocalBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import si.cynevia.pilot.R;
import si.cynevia.pilot.Start;
import si.cynevia.pilot.activities.navigation.NavigationActivity;
import si.cynevia.pilot.loadProjects.recyclerView.viewComponents.ProjectDetailsView;
import si.cynevia.pilot.missionEditor.MissionSettingsParameters;
import si.cynevia.pilot.missionEditor.model.MissionType;
import si.cynevia.pilot.missionSettings.components.TitledSeekBarView;
import si.cynevia.pilot.persistence.PilotDatabase;
import si.cynevia.pilot.persistence.entities.ProjectEntity;

/**
 * Saving the editor's mission as a project of the signed-in user (the save icon, and Save in the
 * exit dialog), and reading it back through the project list and the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi", shadows = ProjectSaveTest.StreetGeocoder.class)
public class ProjectSaveTest {

    /**
     * One id serves three purposes: it goes into the user_data JSON, it forms the offline maps
     * preference key, and it is the filter for getAllForUser. If these disagreed, the project
     * queries would find nothing.
     */
    private static final int USER = 42;

    /** A device geocoder that knows one street for every place. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Returning true tells code that checks Geocoder.isPresent() that a geocoder is available.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * maxResults is ignored. Any coordinate yields a list with exactly one Address, made of
         * thoroughfare "Dunajska cesta" and feature name "5". The list test expects every row to
         * read exactly "Dunajska cesta 5", so changing either value breaks that assertion.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setThoroughfare("Dunajska cesta");
            address.setFeatureName("5");
            return Collections.singletonList(address);
        }
    }

    private NavigationActivity activity;
    private LocalBackend backend;

    @Before
    public void signInWithOfflineMaps() throws Exception {
        // NavigationActivity fetches the signed-in user's preflight ads from the backend.
        backend = LocalBackend.start();
        // The values are written with commit(), which is synchronous, before the activity is
        // built, so the activity sees them at start. The key becomes "global_offlineMaps 42", and
        // the region assertion after the first save depends on this flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared pref", Context.MODE_PRIVATE).edit()
                .putString("user_data", "{\"id\":" + USER + "}")
                .putBoolean("global_offlineMaps " + USER, true)
                .commit();
        // setup() takes the activity through create, start and resume, so the home tiles are
        // clickable at once.
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    @After
    public void closeDatabase() {
        // The backend stops first. Then the database is closed and its instance destroyed, so the
        // next test's getDatabase does not reuse this one.
        backend.stop();
        PilotDatabase.Companion.getDatabase().close();
        PilotDatabase.Companion.destroyInstance();
        // Without this, the next test's regionNames() would still list this test's project ids.
        deleteAllRegions();
    }

    @Test
    public void newMissionsOfTwoTypesReadBackThroughTheListAndTheEditor() throws Exception {
        // A circle, saved with the save icon under a name.
        openEditor("Circle");
        // A tap at the map's centre places the circle that is saved below.
        tap(activity, activity.findViewById(R.id.mapView), 0.5f, 0.5f);
        setSeekBar(R.id.container_angleBetweenImages, 15);
        setSeekBar(R.id.container_pathAngle, 30);
        // These snapshots are taken before the save and are compared with the editor after Field A
        // is reopened.
        List<String> circle = structurePoints();
        String circleSettings = settings();
        // A new mission has no name yet, so the save icon opens the "Project Name" dialog, which
        // enterName fills in.
        activity.findViewById(R.id.btn_saveProjectChanges).performClick();
        idle(700);
        enterName("Field A");
        waitFor(() -> snackbarShows("Project saved!"));
        // This polls until the user has exactly one project, then takes it.
        ProjectEntity fieldA = awaitProjects(1).get(0);
        assertEquals("Field A", fieldA.getName());
        // Offline maps are on: the project's region is downloaded under the project's id.
        assertEquals(Collections.singletonList(String.valueOf(fieldA.getId())), regionNames());

        // Back from the saved, unchanged circle: Discard leaves it as saved.
        activity.findViewById(R.id.ib_home).performClick();
        idle(100);
        assertEquals("Save Changes", dialogTitle());
        // The negative button discards. The circle was not changed after saving, so it stays as
        // stored.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        idle(700);

        // A polygon, saved from the exit dialog: Save asks for the name, then the editor closes.
        openEditor("Polygon");
        // The tap lands off centre, at 30% across and 60% down, so the polygon's stored vertices
        // differ from the circle's.
        tap(activity, activity.findViewById(R.id.mapView), 0.3f, 0.6f);
        setSeekBar(R.id.container_frontOverlap, 85);
        setSeekBar(R.id.container_cameraAngle, 45);
        List<String> polygon = structurePoints();
        String polygonSettings = settings();
        activity.findViewById(R.id.ib_home).performClick();
        idle(100);
        assertEquals("Save Project", dialogTitle());
        // Pressing Save in "Save Project" first asks for a name, which is why enterName follows.
        // Only then does the editor close.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        enterName("Field B");
        // gridMissions is looked up here as the sign that the editor has closed back to the home
        // grid.
        waitFor(() -> activity.findViewById(R.id.gridMissions) != null);
        awaitProjects(2);

        // Both are in the list, with name, address, date and image.
        openList();
        // The names are listed in the order they were saved.
        assertEquals(Arrays.asList("Field A", "Field B"), names(activity));
        for (String name : names(activity)) {
            View row = row(activity, name);
            assertEquals("Dunajska cesta 5", text(row, R.id.addressTextView));
            // Only the shape is checked: two digits, two digits and four digits, separated by
            // slashes. Which of the first two parts is the day is not fixed.
            assertTrue(text(row, R.id.dateTextView).matches("\\d\\d/\\d\\d/\\d{4}"));
            // A non-null background on the row's viewPager stands for the project's image.
            assertNotNull(row.findViewById(R.id.viewPager).getBackground());
        }
        idle(2000); // the snackbar goes
        // This writes a screenshot of the list to target/project-list.png.
        Start.draw(activity, "target/project-list.png");

        // Tapping a project opens the editor on its mission: the same type, vertices and settings.
        openFromList("Field A");
        // missionType is read directly from the current MissionEditorScreen.
        assertEquals(MissionType.CIRCLE, editor().missionType);
        assertEquals(circle, structurePoints());
        assertEquals(circleSettings, settings());
        // The slider itself is checked as well as the settings string, so the value must come back
        // through the UI too.
        assertEquals(15, seekBarValue(R.id.container_angleBetweenImages));

        // Back leaves the editor, and the list is opened again for the second project.
        activity.onBackPressed();
        idle(700);
        openList();
        openFromList("Field B");
        assertEquals(MissionType.POLYGON, editor().missionType);
        assertEquals(polygon, structurePoints());
        assertEquals(polygonSettings, settings());
        assertEquals(85, seekBarValue(R.id.container_frontOverlap));
    }

    @Test
    public void changesToAnOpenedProjectAreSavedWithTheIconAndFromTheExitDialog() throws Exception {
        // This block sets up a single stored project, Field C, for the rest of the test.
        openEditor("Polygon");
        tap(activity, activity.findViewById(R.id.mapView), 0.5f, 0.5f);
        activity.findViewById(R.id.btn_saveProjectChanges).performClick();
        idle(700);
        enterName("Field C");
        awaitProjects(1);
        activity.onBackPressed();
        idle(700);

        // Opened from the list, changed, saved with the icon: no name is asked, the project is updated.
        openList();
        openFromList("Field C");
        // The slider's 90 is stored as 0.9, and later 75 becomes 0.75. frontOverlapStored() is
        // compared with these values exactly.
        setSeekBar(R.id.container_frontOverlap, 90);
        // This project is already named, so no name dialog appears and the snackbar comes
        // directly.
        activity.findViewById(R.id.btn_saveProjectChanges).performClick();
        idle(700);
        waitFor(() -> snackbarShows("Project saved!"));
        waitFor(() -> frontOverlapStored() == 0.9);

        // Changed again, then Save in the exit dialog: updated, and the editor closes.
        setSeekBar(R.id.container_frontOverlap, 75);
        activity.findViewById(R.id.ib_home).performClick();
        idle(100);
        // An opened project counts as saved, so its exit dialog reads "Save Changes".
        assertEquals("Save Changes", dialogTitle());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> activity.findViewById(R.id.gridMissions) != null);
        waitFor(() -> frontOverlapStored() == 0.75);

        openList();
        // Two saves still leave one project, so both saves updated it in place rather than adding
        // rows.
        assertEquals(Collections.singletonList("Field C"), names(activity));
        openFromList("Field C");
        assertEquals(75, seekBarValue(R.id.container_frontOverlap));
    }

    /**
     * Saves that fail in storage say so: a new project is not kept and asks for its name again, a
     * stored one keeps what it had.
     */
    @Test
    public void savesThatFailInStorageSaySo() throws Exception {
        openEditor("Polygon");
        tap(activity, activity.findViewById(R.id.mapView), 0.5f, 0.5f);
        // This trigger makes any insert into the settings table abort. The assertion below shows
        // that the whole new project is then not kept, not only its settings.
        storage("CREATE TRIGGER broken BEFORE INSERT ON settings BEGIN SELECT RAISE(ABORT, 'disk I/O error'); END");
        activity.findViewById(R.id.btn_saveProjectChanges).performClick();
        idle(700);
        enterName("Field D");
        waitFor(() -> snackbarShows("Project not saved!"));
        assertTrue(database().projectDao().getAllForUser(USER).blockingFirst().isEmpty());

        // With the trigger gone, the save icon asks for the name again, because no project was
        // stored.
        storage("DROP TRIGGER broken");
        activity.findViewById(R.id.btn_saveProjectChanges).performClick();
        idle(700);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enterName("Field D");
        waitFor(() -> snackbarShows("Project saved!"));
        awaitProjects(1);

        double stored = frontOverlapStored();
        // Inserts now work, but updates to settings abort, so the change to 90 cannot be stored.
        storage("CREATE TRIGGER broken BEFORE UPDATE ON settings BEGIN SELECT RAISE(ABORT, 'disk I/O error'); END");
        setSeekBar(R.id.container_frontOverlap, 90);
        activity.findViewById(R.id.btn_saveProjectChanges).performClick();
        idle(700);
        waitFor(() -> snackbarShows("Project not saved!"));
        assertEquals(stored, frontOverlapStored(), 0);
        // This shows that the value was not already 0.9. Without it, the unchanged-value check
        // above would prove nothing.
        assertNotEquals(0.9, stored, 0);
    }

    // ---- steps ----

    private void openEditor(String tile) {
        // A home tile is picked by its label, for example "Circle" or "Polygon".
        clickTile(activity, tile);
        idle(2000); // the map, then the settings panel
    }

    private void openList() throws InterruptedException {
        clickTile(activity, "Projects");
        // The wait ends only when the list has names, so this needs at least one saved project.
        waitFor(() -> !names(activity).isEmpty());
        idle(300);
    }

    private void openFromList(String name) throws InterruptedException {
        // The click goes to the ProjectDetailsView inside the named row.
        find(row(activity, name), ProjectDetailsView.class).performClick();
        waitFor(() -> currentScreen(activity) instanceof MissionEditorScreen);
        idle(2500); // the map, the settings panel, then the stored mission
    }

    private void enterName(String name) {
        // Checking the title first makes a wrong dialog fail here, rather than text being typed
        // into it.
        assertEquals("Project Name", dialogTitle());
        dialogInput().setText(name);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    private MissionEditorScreen editor() {
        // The cast fails if the current screen is not the mission editor.
        return (MissionEditorScreen) currentScreen(activity);
    }

    /**
     * The container id must belong to a TitledSeekBarView. setValue drives the same value that the
     * settings read back.
     */
    private void setSeekBar(int container, int value) {
        ((TitledSeekBarView) activity.findViewById(container)).setValue(value);
    }

    private int seekBarValue(int container) {
        return ((TitledSeekBarView) activity.findViewById(container)).getValue();
    }

    private boolean snackbarShows(String message) {
        // If no snackbar is shown, the lookup finds no TextView and the method returns false.
        View text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text instanceof TextView && message.contentEquals(((TextView) text).getText());
    }

    /** The open editor's settings, as a project stores them. */
    private String settings() {
        // Fourteen values are joined in a fixed order into one string, so any single difference
        // makes the comparison fail.
        MissionSettingsParameters p = editor().getMissionSettingsParameters();
        return Arrays.asList(p.getStructureRotationAngle(), p.getPathAngle(), p.getFrontOverlap(),
                p.getSideOverlap(), p.getMaxSpeed(), p.getCameraAngle(), p.getAltitude(), p.getNumOfLines(),
                p.getAngleBetweenImages(), p.getDoubleGrid(), p.getStopAndGo(), p.getCurvedMode(),
                p.getTimeMode(), p.getCameraFocalLength()).toString();
    }

    /** The structure points the map shows (vertices and add-vertex points), as "icon id lat lon". */
    private List<String> structurePoints() {
        // A one-element array lets the lambda hand out the map. After idle(10), map[0] is expected
        // to be set, and the next line fails if the callback has not run.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        idle(10);
        GeoJsonSource source = (GeoJsonSource) map[0].getStyle().getSource("source-id");
        List<String> points = new ArrayList<>();
        // A null filter queries every feature in "source-id". Only the features marked
        // showOnVertexLayer are kept.
        for (Feature feature : source.querySourceFeatures(null)) {
            if (feature.hasProperty("showOnVertexLayer")) {
                Point point = (Point) feature.geometry();
                points.add(feature.getStringProperty("icon") + " " + feature.id() + " " + point.latitude()
                        + " " + point.longitude());
            }
        }
        // A non-empty result keeps two empty lists from comparing equal.
        assertFalse(points.isEmpty());
        return points;
    }

    private static List<ProjectEntity> awaitProjects(int count) throws InterruptedException {
        // The holder keeps the last poll's result. When the wait ends, that is the list whose size
        // matched count.
        List<ProjectEntity>[] projects = new List[1];
        waitFor(() -> {
            projects[0] = database().projectDao().getAllForUser(USER).blockingFirst();
            return projects[0].size() == count;
        });
        return projects[0];
    }

    private static double frontOverlapStored() {
        PilotDatabase database = database();
        // This takes the user's first project and its first mission, so at least one project must
        // exist.
        long projectId = database.projectDao().getAllForUser(USER).blockingFirst().get(0).getId();
        long missionId = database.missionDao().getFirstForProject(projectId).getId();
        return database.settingsDao().getSettingsForMission(missionId).getFrontOverlap();
    }

    /** Runs SQL on the app's database file, as a fault of the storage would act. */
    private static void storage(String sql) {
        // The SQL runs on the writable database of the open helper that PilotDatabase uses, so
        // triggers created here affect the app's own saves.
        database().getOpenHelper().getWritableDatabase().execSQL(sql);
    }

    private static PilotDatabase database() {
        return PilotDatabase.Companion.getDatabase();
    }
}
