/*
 * Runs the mission editor with native graphics and checks what map taps, drags, setting changes
 * and drone events do to the planned mission. Setup grants fine location, feeds a GPS fix near
 * Ljubljana and builds `NavigationActivity`, keeping its controller so a test can stop and restart
 * it. Each test opens the editor from a home tile, centres the map with the location button and
 * taps the map to place a structure. It then reads the resulting path and vertices as features of
 * the map style's "source-id" GeoJSON source, or reads the statistics texts. The resume and
 * return-home tests reach the presenter's `MissionHelper` by reflection, or publish drone events
 * on the editor's `DjiBus`.
 */
package si.cynevia.pilot.activities.navigation.screens.missionEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.clickDialogButton;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.clickTile;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.currentScreen;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.dialogTitle;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.idle;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.tap;
import static si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectScreens.text;

import android.Manifest;
import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import dji.common.error.DJIMissionError;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.mission.waypoint.Waypoint;
import dji.common.model.LocationCoordinate2D;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import si.cynevia.pilot.R;
import si.cynevia.pilot.Start;
import si.cynevia.pilot.activities.navigation.NavigationActivity;
import si.cynevia.pilot.activities.navigation.screens.missionSelect.MissionSelectScreen;
import si.cynevia.pilot.bus.dji.DjiBus;
import si.cynevia.pilot.bus.dji.events.aircraft.DjiFlightControllerStateUpdateEvent;
import si.cynevia.pilot.bus.dji.events.mission.MissionStartedEvent;
import si.cynevia.pilot.bus.dji.events.mission.MissionStopFailedEvent;
import si.cynevia.pilot.dji.DjiService;
import si.cynevia.pilot.dji.module.DjiFlightControllerState;
import si.cynevia.pilot.missionEditor.mission.MissionHelper;
import si.cynevia.pilot.missionEditor.model.LocalLine;
import si.cynevia.pilot.missionSettings.components.TitledSeekBarView;
import si.cynevia.pilot.persistence.PilotDatabase;

/** Planning a mission in the editor, opened from the home tiles, on the map stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MissionEditorScreenTest {

    /**
     * The six statistics texts whose values `statistics()` collects, in this order.
     */
    private static final int[] STATISTICS = {R.id.tv_distance, R.id.tv_area, R.id.tv_duration,
            R.id.tv_boundingArea, R.id.tv_gsd, R.id.tv_numPhotos};

    /**
     * Kept so a test can pause, stop, start and resume the activity.
     */
    private ActivityController<NavigationActivity> controller;
    private NavigationActivity activity;

    @Before
    public void openHomeInLjubljana() {
        // The phone knows where it is; the editor's location button brings the map there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix is timestamped now and its provider enabled before it is simulated, so it serves
        // as the last known location.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.0569);
        here.setLongitude(14.5058);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(here);
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        activity = controller.get();
        // Gives the home screen time to finish loading before a tile is tapped.
        idle(2000);
    }

    @After
    public void closeDatabase() {
        // Closing and destroying the singleton gives the next test a fresh database.
        PilotDatabase.Companion.getDatabase().close();
        PilotDatabase.Companion.destroyInstance();
    }

    @Test
    @Config(qualifiers = "+land")
    public void eachTypeCreatedByATapShowsItsPathSettingsAndStatistics() throws Exception {
        // All six types run in one activity; each loop ends by leaving the editor without saving
        // and returning to mission select.
        String[] tiles = {"Grid", "Polygon", "Road", "Circle", "Dome", "Olympic"};
        for (String tile : tiles) {
            openEditor(tile);
            // The dome editor first asks for the dome's kind.
            if (tile.equals("Dome")) {
                chooseDome(true);
            }
            // No path exists before the first tap.
            assertTrue(tile, paths().isEmpty());
            tapMap(0.5f, 0.5f);
            if (tile.equals("Road")) {
                // Only the road needs a second tap for its second vertex.
                tapMap(0.5f, 0.3f); // a road needs its second vertex
            }

            assertFalse(tile, paths().isEmpty());
            assertEquals(tile, View.VISIBLE, activity.findViewById(R.id.statisticsView).getVisibility());
            // Each of these must contain a digit 1–9: "0 m" fails, while "120 m" or "0.5 km"
            // passes.
            for (int id : new int[]{R.id.tv_distance, R.id.tv_duration, R.id.tv_numPhotos}) {
                String value = text(activity.findViewById(R.id.statisticsView), id);
                assertTrue(tile + ": " + value, value.matches(".*[1-9].*"));
            }
            // The settings panel slides in from the left edge.
            activity.findViewById(R.id.btnMissionSettings).performClick();
            idle(3000); // the panel's slide and the hints
            int[] panel = new int[2];
            activity.findViewById(R.id.missionSettingsContainer).getLocationInWindow(panel);
            // An x of 0 means the panel has slid fully in to the left edge.
            assertEquals(tile, 0, panel[0]);
            // Writes a screenshot per type, such as "target/editor-grid.png".
            Start.draw(activity, "target/editor-" + tile.toLowerCase() + ".png");

            activity.findViewById(R.id.ib_home).performClick();
            idle(100);
            assertEquals("Save Project", dialogTitle());
            // Declining the save dialog still closes the editor.
            clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
            idle(1000);
            assertEquals(tile, MissionSelectScreen.class, currentScreen(activity).getClass());
        }
    }

    @Test
    public void draggingAGridCornerMovesTheStructureAndThePath() {
        openEditor("Grid");
        tapMap(0.5f, 0.5f);
        MapboxMap map = map();
        List<String> path = paths();
        Point corner = vertices().get(0);
        // The first vertex's screen position, from which the drag starts.
        PointF at = map.getProjection().toScreenLocation(new LatLng(corner.latitude(), corner.longitude()));

        // The drag moves 60 px right and 40 px up.
        drag(at, 60, -40);

        Point moved = vertices().get(0);
        PointF movedAt = map.getProjection().toScreenLocation(new LatLng(moved.latitude(), moved.longitude()));
        // The first step of the drag goes to the gesture detector's move threshold.
        assertEquals(at.x + 60, movedAt.x, 8);
        assertEquals(at.y - 40, movedAt.y, 8);
        // Moving a corner must change the planned path.
        assertNotEquals(path, paths());
    }

    @Test
    public void aSettingChangeRecalculatesThePathAndTheStatistics() {
        openEditor("Grid");
        tapMap(0.5f, 0.5f);
        List<String> path = paths();
        List<String> statistics = statistics();

        ((TitledSeekBarView) activity.findViewById(R.id.container_sideOverlap)).setValue(40);
        idle(500);

        assertNotEquals(path, paths());
        assertNotEquals(statistics, statistics());
    }

    @Test
    public void domeFreeFlightWithoutADroneSaysSoAndCancelClosesTheEditor() {
        // The drone link runs (registration refused, so no drone) and answers the editor's questions.
        ServiceController<DjiService> dji = Robolectric.buildService(DjiService.class).create();
        openEditor("Dome");
        chooseDome(false);
        idle(1000);
        TextView message = activity.findViewById(R.id.tvInfoMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Connect to drone", message.getText().toString());
        // With no drone, the add-structure control is hidden and a map tap adds no path.
        assertEquals(View.GONE, activity.findViewById(R.id.ivAddStructure).getVisibility());
        tapMap(0.5f, 0.5f);
        assertTrue(paths().isEmpty());

        // Back leaves the editor, so opening Dome again shows a fresh chooser whose Cancel can be
        // tested.
        activity.onBackPressed();
        idle(1000);
        openEditor("Dome");
        domeChooser().requireView().findViewById(R.id.btnCancel).performClick();
        idle(1000);
        assertEquals(MissionSelectScreen.class, currentScreen(activity).getClass());
        dji.destroy();
    }

    // ---- resumed missions, a refused return home, the dome chooser across stop and re-creation ----

    /** A road resumed after its last-but-one photo goes on from the last photo, then the end. */
    @Test
    public void aResumedRoadStartsAtThePhotoAfterTheLastOneTaken() {
        openEditor("Road");
        tapMap(0.5f, 0.6f);
        tapMap(0.5f, 0.4f);
        MissionHelper road = missionHelper();
        // The road's first path line and its photo locations.
        LocalLine line = road.getPathResult().getPath().get(0);
        List<LatLng> photos = road.getPhotoLocations(line);
        // More than two photos keeps the last-but-one and the last photo apart from the line's
        // start.
        assertTrue(photos.size() > 2);

        // Resumes as if the last-but-one photo were the last one taken.
        List<Waypoint> resumed = road.getFlightWaypoints(photos.get(photos.size() - 2));

        // The line's photo locations stop short of its end, so the next photo is the last of them.
        LatLng next = photos.get(photos.size() - 1);
        assertEquals(next.getLatitude(), resumed.get(0).coordinate.getLatitude(), 1e-12);
        assertEquals(next.getLongitude(), resumed.get(0).coordinate.getLongitude(), 1e-12);
        // The second waypoint must differ from the last photo, so the route goes on past it.
        assertNotEquals(next.getLatitude(), resumed.get(1).coordinate.getLatitude(), 1e-9);
    }

    /** A dome resumed after a photo flies the waypoints after it. */
    @Test
    public void aResumedDomeFliesTheWaypointsAfterTheLastPhoto() {
        openEditor("Dome");
        chooseDome(true);
        tapMap(0.5f, 0.5f);
        MissionHelper dome = missionHelper();
        // A null position asks for the whole stop-and-go route; at least 11 waypoints are needed
        // so waypoint 9 has a successor.
        List<Waypoint> all = dome.getStopAndGoFlightWaypoints(null);
        assertTrue(all.size() > 10);
        // The tenth waypoint is taken as the last photo.
        Waypoint lastPhoto = all.get(9);

        List<Waypoint> resumed = dome.getStopAndGoFlightWaypoints(
                new LatLng(lastPhoto.coordinate.getLatitude(), lastPhoto.coordinate.getLongitude()));

        // Everything after it remains: for example, a 24-waypoint route resumes with 14, starting
        // at waypoint 10.
        assertEquals(all.size() - 10, resumed.size());
        assertEquals(all.get(10).coordinate.getLatitude(), resumed.get(0).coordinate.getLatitude(), 1e-12);
    }

    /**
     * A return home that the drone refuses leaves the flight controls up to try again; the button
     * shows each home height the drone reports.
     */
    @Test
    public void aRefusedReturnHomeKeepsTheFlightControlsAndTheButtonShowsTheHomeHeight() {
        openEditor("Grid");
        tapMap(0.5f, 0.5f);
        DjiBus bus = editor().djiBus;
        TextView home = activity.findViewById(R.id.btn_return_to_home);
        // The presenter listens from a background thread once resumed.
        for (int i = 0; i < 50 && activity.findViewById(R.id.btn_pause_mission).getVisibility() != View.VISIBLE; i++) {
            bus.publish(new MissionStartedEvent());
            idle(100);
        }
        // Pause, then return home, then the drone's refusal to stop.
        activity.findViewById(R.id.btn_pause_mission).performClick();
        home.performClick();
        bus.publish(new MissionStopFailedEvent(DJIMissionError.COMMON_DISCONNECTED));
        idle(100);
        assertEquals(View.VISIBLE, home.getVisibility());
        // After the refusal, return home stays on show and the preflight check button stays
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_openPreflightCheck).getVisibility());

        // The home height is the last argument of the state; heights 15 then 5 must show as
        // "Return To Home (15m)" then "(5m)".
        for (int height : new int[]{15, 5}) {
            bus.publish(new DjiFlightControllerStateUpdateEvent(new DjiFlightControllerState(12, null, "P-GPS",
                    new LocationCoordinate3D(46.05, 14.5, 30f), 0.0, 0f, 0f, new LocationCoordinate2D(46.05, 14.5), height)));
            idle(100);
            assertEquals("Return To Home (" + height + "m)", home.getText().toString());
        }
    }

    /** Leaving the app with the dome chooser open, and coming back, shows the chooser again. */
    @Test
    public void theDomeChooserGoesWithTheAppAndComesBackWithIt() {
        openEditor("Dome");
        controller.pause().stop();
        // Stopping the activity removes the chooser fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DomeMissionChooserDialog"));

        controller.start().resume();
        // Restarting the activity brings the chooser back as a showing dialog.
        idle(500);
        assertTrue(domeChooser().getDialog().isShowing());
    }

    /** The dome chooser as the system re-creates it (after a rotation), with no arguments, still takes the choice. */
    @Test
    public void aReCreatedDomeChooserStillTakesTheChoice() {
        openEditor("Dome");
        DialogFragment shown = domeChooser();
        // The fragment factory builds the chooser with no arguments, as the system does on
        // re-creation.
        DialogFragment recreated = (DialogFragment) activity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(activity.getClassLoader(), shown.getClass().getName());
        shown.dismiss();
        // Shown under the same tag so `domeChooser` finds the re-created dialog.
        recreated.show(activity.getSupportFragmentManager(), "DomeMissionChooserDialog");
        idle(500);

        chooseDome(true);
        tapMap(0.5f, 0.5f);
        assertFalse(paths().isEmpty());
    }

    // ---- steps ----

    private void openEditor(String tile) {
        clickTile(activity, tile);
        idle(2000); // the map, then the settings panel
        assertTrue(tile, currentScreen(activity) instanceof MissionEditorScreen);
        activity.findViewById(R.id.btnLocation).performClick();
        idle(100);
    }

    private DialogFragment domeChooser() {
        // The chooser is found by its tag and must be present.
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DomeMissionChooserDialog");
        assertNotNull(chooser);
        return chooser;
    }

    /** Picks the dome's kind in its chooser: manual placement, or the free flight kind. */
    private void chooseDome(boolean manual) {
        View chooser = domeChooser().requireView();
        if (!manual) {
            ((RadioGroup) chooser.findViewById(R.id.radioBtnManual).getParent()).getChildAt(1).performClick();
        }
        chooser.findViewById(R.id.btnContinue).performClick();
        // Lets the chooser's Continue close it before the next step.
        idle(500);
    }

    private void tapMap(float fx, float fy) {
        tap(activity, activity.findViewById(R.id.mapView), fx, fy);
        // Extra time after the tap for the editor to add the structure.
        idle(300);
    }

    /** Presses on the screen point, moves by (dx, dy) in ten steps and lifts. */
    private void drag(PointF at, float dx, float dy) {
        int[] offset = new int[2];
        // The point is given in map view coordinates and moved into window coordinates.
        activity.findViewById(R.id.mapView).getLocationInWindow(offset);
        float x = offset[0] + at.x;
        float y = offset[1] + at.y;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            // Each step moves a tenth of the distance: with dx = 60 the x offsets are 6, 12 and so
            // on up to 60.
            touch(MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10);
        }
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        idle(300);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        // The event is recycled once dispatched; each touch is followed by about one frame of
        // looper time.
        event.recycle();
        idle(16);
    }

    private MissionEditorScreen editor() {
        return (MissionEditorScreen) currentScreen(activity);
    }

    private MapboxMap map() {
        // A one-element array lets the callback hand the map out; the idle lets `getMapAsync`
        // deliver it.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        idle(10);
        return map[0];
    }

    private List<Feature> features() {
        // `querySourceFeatures(null)` returns every feature of the "source-id" source, both path
        // and vertex features.
        return ((GeoJsonSource) map().getStyle().getSource("source-id")).querySourceFeatures(null);
    }

    /** The path lines on the map, as GeoJSON. */
    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (Feature feature : features()) {
            // Path features carry a true `isPath` property.
            if (feature.hasProperty("isPath") && feature.getBooleanProperty("isPath")) {
                paths.add(feature.geometry().toJson());
            }
        }
        return paths;
    }

    private List<Point> vertices() {
        List<Point> vertices = new ArrayList<>();
        for (Feature feature : features()) {
            // Vertex features are told apart by their `icon` property.
            if ("mission-vertex-point-image".equals(feature.getStringProperty("icon"))) {
                vertices.add((Point) feature.geometry());
            }
        }
        return vertices;
    }

    private List<String> statistics() {
        List<String> texts = new ArrayList<>();
        for (int id : STATISTICS) {
            texts.add(text(activity.findViewById(R.id.statisticsView), id));
        }
        return texts;
    }

    /** The open editor's mission helper (the presenter's mission consumer holds it). */
    private MissionHelper missionHelper() {
        try {
            // Reads the presenter's `missionConsumer`, then that object's `missionHelper`; a
            // missing field becomes an `AssertionError`.
            Object consumer = field(editor().presenter, "missionConsumer");
            return (MissionHelper) field(consumer, "missionHelper");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // `getDeclaredField` looks only at the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
