/*
 * Drives the preflight panel end to end under Robolectric. Each test opens a new mission in the
 * editor, taps the map to place its structure, stores ads and opens the panel through
 * openPreflightOnPlannedMission. Two tests bind a real DjiService as the drone link; with no
 * drone, its drone checks wait or fail. The third test skips the link and plays the drone's part
 * by publishing result events on the editor's DjiBus. results collects the
 * MissionParametersResultEvent the panel asks for, and its waypoint mission builder is then
 * checked point by point.
 */
package si.cynevia.pilot.preflightCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;

import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointAction;
import dji.common.mission.waypoint.WaypointActionType;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.common.mission.waypoint.WaypointMissionFlightPathMode;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.common.model.LocationCoordinate2D;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.LocalBackend;
import si.cynevia.pilot.R;
import si.cynevia.pilot.Start;
import si.cynevia.pilot.activities.navigation.NavigationActivity;
import si.cynevia.pilot.activities.navigation.screens.missionEditor.MissionEditorScreen;
import si.cynevia.pilot.api.models.PreflightAd;
import si.cynevia.pilot.bus.dji.DjiBus;
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent;
import si.cynevia.pilot.bus.dji.events.aircraft.CheckCompassErrorResultEvent;
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneBatteryEvent;
import si.cynevia.pilot.bus.dji.events.aircraft.DjiFlightControllerStateUpdateEvent;
import si.cynevia.pilot.bus.dji.events.aircraft.DroneInfoResultEvent;
import si.cynevia.pilot.bus.dji.events.camera.AspectRatioSetSuccessfulEvent;
import si.cynevia.pilot.bus.dji.events.camera.GimbalPitchSetSuccessfulEvent;
import si.cynevia.pilot.bus.dji.events.mission.MissionUploadFinishedEvent;
import si.cynevia.pilot.bus.dji.events.mission.StartWaypointMissionEvent;
import si.cynevia.pilot.bus.dji.events.mission.UploadWaypointMissionEvent;
import si.cynevia.pilot.bus.missionStatistics.events.MissionParametersResultEvent;
import si.cynevia.pilot.dji.DjiService;
import si.cynevia.pilot.dji.module.DjiFlightControllerState;
import si.cynevia.pilot.helpers.AppSettings;
import si.cynevia.pilot.missionEditor.MissionParameters;
import si.cynevia.pilot.missionEditor.model.MissionType;

/**
 * The preflight panel opened from a mission planned in the editor (one tap on the map), with the
 * drone link running and no drone: the drone-dependent checks wait or fail, Start stays disabled,
 * the stored ad shows, and the waypoint mission the mission type builds is the one it would upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class PreflightPanelTest {

    /**
     * The nine check icons of the panel; tests loop over them to assert each one's state.
     */
    private static final int[] CHECKS = {R.id.btn_compassError, R.id.btn_cameraSettingUp, R.id.btn_homepointSet,
            R.id.btn_droneStorage, R.id.btn_droneBattery, R.id.btn_droneGps, R.id.btn_droneCloseToGrid,
            R.id.btn_flightMode, R.id.btn_missionUploading};

    private LocalBackend backend;
    /**
     * Null unless startDroneLink ran; openPreflightOnPlannedMission uses this to decide whether to
     * wait for the link's answer.
     */
    private DjiService service;
    /**
     * Set by openPreflightOnPlannedMission and read by editor and tap.
     */
    private NavigationActivity activity;
    /**
     * A CopyOnWriteArrayList, so the bus subscriber can add events while the test reads the list.
     */
    private final List<MissionParametersResultEvent> results = new CopyOnWriteArrayList<>();

    @Before
    public void startNavigation() throws Exception {
        backend = LocalBackend.start();
        // Granted before any activity starts, so code that checks these permissions finds them
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The drone link runs, with no drone: registration is refused. */
    private void startDroneLink() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(DjiService.class).create().get();
        // Registers this instance's binder, so a bindService call for DjiService connects to the
        // service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DjiService.class), service.onBind(null));
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void panelOverAPlannedCircleWithNoDroneKeepsStartDisabled() throws Exception {
        startDroneLink();
        // An empty ad list makes the panel fall back to its default ad.
        PreflightView panel = openPreflightOnPlannedMission(MissionType.CIRCLE, new ArrayList<>());

        assertEquals(View.VISIBLE, panel.findViewById(R.id.drone_disconnected_content).getVisibility());
        assertEquals(View.VISIBLE, editor().requireView().findViewById(R.id.droneStatusBar)
                .findViewById(R.id.container_disconnected).getVisibility());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.btn_startMission).getVisibility());
        // Every check is on screen; with no drone only storage has an answer (no captures left).
        for (int id : CHECKS) {
            ImageView check = panel.findViewById(id);
            assertTrue(check.isShown());
            // getState reads the state the panel keeps for each check icon.
            assertEquals(id == R.id.btn_droneStorage ? ComponentState.FAILED : ComponentState.WAITING, panel.getState(check));
        }
        // No ads stored: the default ad, with the default image, is shown and stored.
        assertEquals("Full 3D Textured Model", ((TextView) panel.findViewById(R.id.tv_description)).getText().toString());
        // Only width and height are compared: the shown bitmap and the decoded default resource
        // are built at the same xhdpi qualifier.
        Bitmap shown = ((BitmapDrawable) ((ImageView) panel.findViewById(R.id.ad_image_view)).getDrawable()).getBitmap();
        Bitmap defaultImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_ad);
        assertEquals(defaultImage.getWidth(), shown.getWidth());
        assertEquals(defaultImage.getHeight(), shown.getHeight());
        // Showing the default ad stored it with its counter at 1.
        assertEquals(1, appSettings().getStoredAds().get(0).getCounter());
        Start.draw(activity, "target/preflight.png");

        // The circle: one stop per 10 degrees on the 50 m circle, facing its centre.
        MissionParameters parameters = results.get(0).getMissionParameters();
        // 360 / 10 = 36 stops, with one photo each.
        assertEquals(Integer.valueOf(36), parameters.getExpectedPhotosNum());
        assertEquals(60f, parameters.getMissionAltitude(), 0f);
        WaypointMission.Builder mission = parameters.getWaypointMissionBuilder();
        assertEquals(36, mission.getWaypointCount());
        assertEquals(WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST, mission.getHeadingMode());
        assertEquals(WaypointMissionFinishedAction.GO_HOME, mission.getFinishedAction());
        // Auto and max flight speed are 8 m/s for the mission, while each waypoint carries its own
        // 5 m/s.
        assertEquals(8f, mission.getAutoFlightSpeed(), 0f);
        assertEquals(8f, mission.getMaxFlightSpeed(), 0f);
        LatLng centre = new LatLng(mission.getPointOfInterest().getLatitude(), mission.getPointOfInterest().getLongitude());
        for (Waypoint waypoint : mission.getWaypointList()) {
            // Every waypoint lies 50 m from the point of interest (within 0.5 m) at 60 m altitude.
            assertEquals(50.0, latLng(waypoint).distanceTo(centre), 0.5);
            assertEquals(60f, waypoint.altitude, 0f);
            assertEquals(5f, waypoint.speed, 0f);
            // Each waypoint has exactly one START_TAKE_PHOTO action, with parameter 0.
            assertEquals(Collections.singletonList(new WaypointAction(WaypointActionType.START_TAKE_PHOTO, 0)), waypoint.waypointActions);
        }
        // Neighbours 10° apart on a 50 m circle are one chord apart: 2 × 50 × sin 5° ≈ 8.72 m.
        assertEquals(2 * 50 * Math.sin(Math.toRadians(5)),
                latLng(mission.getWaypointList().get(0)).distanceTo(latLng(mission.getWaypointList().get(1))), 0.1);
        // checkParameters returns null when it finds no error in the built mission.
        assertNull(mission.build().checkParameters());

        // An upload with no aircraft fails; the Upload check shows it, and its tooltip says why.
        service.getDjiBus().publish(new UploadWaypointMissionEvent(mission));
        ImageView upload = panel.findViewById(R.id.btn_missionUploading);
        // The link has no aircraft, so the upload fails; the failure arrives asynchronously, so
        // the test waits for the icon's state.
        waitFor(() -> panel.getState(upload) == ComponentState.FAILED);
        upload.performClick();
        // Tapping a check opens a PopupWindow, and the shadow application hands back the latest
        // one.
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Mission upload failed: Could not load home location properties",
                ((TextView) tooltip.getContentView().findViewById(R.id.tv_text)).getText().toString());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.btn_startMission).getVisibility());
    }

    @Test
    public void plannedGridFliesItsLinesAndThePanelShowsTheStoredAd() throws Exception {
        // An ad whose counter starts at 3; showing it once raises the counter to 4, which is
        // checked below.
        PreflightAd ad = new PreflightAd("7", "Orthophoto maps", null, 3);
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        // A red 40 × 20 image saved in the same preferences the panel reads, so its size
        // identifies it on screen.
        ad.saveImage(preferences(), image);

        startDroneLink();
        PreflightView panel = openPreflightOnPlannedMission(MissionType.GRID, new ArrayList<>(Collections.singletonList(ad)));

        assertEquals("Orthophoto maps", ((TextView) panel.findViewById(R.id.tv_description)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) panel.findViewById(R.id.ad_image_view)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(20, shown.getHeight());
        assertEquals(4, appSettings().getStoredAds().get(0).getCounter());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.btn_startMission).getVisibility());

        // The default 100 m square, swept north-south in lanes of 5472 / 3670 * 60 m * (1 - 0.7):
        // four lines of 100 m, flown back and forth, a photo every 17.9 m and one at each line end.
        double lane = 5472.0 / 3670 * 60 * 0.3;
        WaypointMission.Builder mission = results.get(0).getMissionParameters().getWaypointMissionBuilder();
        // 100 / 26.84 m = 3.73, rounded up to 4 lines, each with a start and an end waypoint: 8
        // waypoints.
        assertEquals(2 * (int) Math.ceil(100 / lane), mission.getWaypointCount());
        assertEquals(WaypointMissionHeadingMode.AUTO, mission.getHeadingMode());
        assertEquals(WaypointMissionFinishedAction.GO_HOME, mission.getFinishedAction());
        assertEquals(WaypointMissionFlightPathMode.NORMAL, mission.getFlightPathMode());
        assertEquals(8f, mission.getAutoFlightSpeed(), 0f);
        assertEquals(8f, mission.getMaxFlightSpeed(), 0f);
        List<Waypoint> waypoints = mission.getWaypointList();
        // Waypoints come in pairs: the start and then the end of one line.
        for (int i = 0; i < waypoints.size(); i += 2) {
            Waypoint lineStart = waypoints.get(i);
            Waypoint lineEnd = waypoints.get(i + 1);
            assertEquals(100.0, latLng(lineStart).distanceTo(latLng(lineEnd)), 0.5);
            if (i > 0) {
                // The hop from one line's end to the next line's start is one lane, about 26.84 m.
                assertEquals(lane, latLng(waypoints.get(i - 1)).distanceTo(latLng(lineStart)), 0.1);
            }
            assertTrue(lineStart.waypointActions.isEmpty());
            // Along a line, photos are taken by distance, every 3648 / 3670 × 60 × 0.3 ≈ 17.89 m,
            // set on the line's start. The end carries one explicit photo action instead.
            assertEquals(3648.0 / 3670 * 60 * 0.3, lineStart.shootPhotoDistanceInterval, 1e-3);
            assertEquals(5f, lineStart.speed, 0f);
            assertEquals(Collections.singletonList(new WaypointAction(WaypointActionType.START_TAKE_PHOTO, 0)), lineEnd.waypointActions);
            assertEquals(60f, lineStart.altitude, 0f);
            assertEquals(60f, lineEnd.altitude, 0f);
        }
        assertNull(mission.build().checkParameters());
    }

    /**
     * A connected drone's link answers the panel (here the test's own events on the bus): with eight
     * checks resolved the mission is uploaded, with the upload the ninth, Start shows and starts the
     * mission at its altitude and camera pitch. A failed check (battery) keeps both back.
     */
    @Test
    public void checksOfAConnectedDroneLeadToUploadThenStart() throws Exception {
        // No startDroneLink here: the test itself answers for the drone on the bus.
        PreflightView panel = openPreflightOnPlannedMission(MissionType.GRID, new ArrayList<>());
        DjiBus bus = editor().getDjiBus();
        List<DjiCommunicationEvent> requests = new CopyOnWriteArrayList<>();
        // Records every request the panel sends toward the drone, to see when upload and start are
        // asked for.
        bus.listen(DjiCommunicationEvent.class).subscribe(requests::add);
        MissionParameters parameters = results.get(0).getMissionParameters();
        Waypoint first = parameters.getWaypointMissionBuilder().getWaypointList().get(0);
        // Home is placed at the first waypoint, so the distance check has a valid home near the
        // mission.
        LocationCoordinate2D home = new LocationCoordinate2D(first.coordinate.getLatitude(), first.coordinate.getLongitude());
        ImageView start = panel.findViewById(R.id.btn_startMission);

        // Connected, with room for the photos; the panel then asks for the compass and camera set-up.
        waitFor(() -> {
            // Published again on every poll until the panel shows its connected content, so the
            // test does not depend on when the panel starts listening.
            bus.publish(new DroneInfoResultEvent(true, "FC6310", 500L, false));
            return panel.findViewById(R.id.drone_connected_content).getVisibility() == View.VISIBLE;
        });
        // No compass error, and both the gimbal pitch and the aspect ratio set: the answers to the
        // set-up requests.
        bus.publish(new CheckCompassErrorResultEvent(false));
        bus.publish(new GimbalPitchSetSuccessfulEvent());
        bus.publish(new AspectRatioSetSuccessfulEvent());
        // A GPS_ATTI state with its home at the first waypoint, which resolves flight mode, GPS,
        // home point and distance together.
        bus.publish(new DjiFlightControllerStateUpdateEvent(new DjiFlightControllerState(12, FlightMode.GPS_ATTI, "P-GPS",
                new LocationCoordinate3D(home.getLatitude(), home.getLongitude(), 0f), 0.0, 0f, 0f, home, 30)));
        // 25 % is not above the 30 % limit, so battery fails.
        bus.publish(new DjiDroneBatteryEvent(25));
        waitFor(() -> panel.getState(panel.findViewById(R.id.btn_droneBattery)) == ComponentState.FAILED);
        for (int id : CHECKS) {
            boolean resolved = id != R.id.btn_droneBattery && id != R.id.btn_missionUploading;
            assertEquals(resolved, panel.getState(panel.findViewById(id)) == ComponentState.RESOLVED);
        }
        // With battery failed, the panel has not requested the upload.
        assertFalse(requests.stream().anyMatch(UploadWaypointMissionEvent.class::isInstance));
        assertEquals(View.INVISIBLE, start.getVisibility());

        // 80 % resolves battery; the eight checks then pass and the panel requests the upload.
        bus.publish(new DjiDroneBatteryEvent(80));
        waitFor(() -> requests.stream().anyMatch(UploadWaypointMissionEvent.class::isInstance));
        // The upload is requested but not finished, so Start stays hidden.
        assertEquals(View.INVISIBLE, start.getVisibility());

        // The link's report of a finished upload resolves the ninth check.
        bus.publish(new MissionUploadFinishedEvent());
        waitFor(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        // contains finds the start request by equality, with the mission's altitude and gimbal
        // pitch.
        assertTrue(requests.contains(new StartWaypointMissionEvent(parameters.getMissionAltitude(), parameters.getGimbalPitch())));
        // Starting the mission hides the panel.
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * Opens the editor for a new mission of the type, taps the middle of the map to place the
     * structure, stores the given ads, opens the preflight panel and waits for the mission's parameters
     * and, where the drone link runs, for its answer.
     */
    private PreflightView openPreflightOnPlannedMission(MissionType type, List<PreflightAd> ads) throws Exception {
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Asserted first, so a premium type fails here instead of somewhere later in the flow.
        assertFalse(NavigationActivity.Companion.isMissionPremium(type));
        activity.setMissionEditorFragment(type, null, null);
        // Polls until the editor exists and shows its add-structure button before the map is
        // tapped.
        waitFor(() -> editor() != null && editor().getView() != null
                && editor().requireView().findViewById(R.id.ivAddStructure).getVisibility() == View.VISIBLE);
        MissionEditorScreen editor = editor();
        // Subscribed before the panel opens, so the first parameters result is not missed.
        editor.getMissionStatisticsBus().listen(MissionParametersResultEvent.class).subscribe(results::add);

        View map = editor.requireView().findViewById(R.id.mapView);
        // Window coordinates of the map's top-left corner; the tap goes to the map's centre.
        int[] at = new int[2];
        map.getLocationInWindow(at);
        tap(at[0] + map.getWidth() / 2f, at[1] + map.getHeight() / 2f);
        // The structure is in place once the editor has computed a positive photo count.
        waitFor(() -> editor.getMissionSettingsParameters().getNumberOfExpectedPhotos() > 0);

        // The ads are saved just before the panel opens, so they are in place when it shows its
        // ad.
        appSettings().saveAds(ads);
        editor.requireView().findViewById(R.id.btn_openPreflightCheck).performClick();
        PreflightView panel = editor.requireView().findViewById(R.id.preflightCheckView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel asks for the mission, then (1.5 s later) for the drone's state.
        waitFor(() -> results.size() == 1);
        // With the link running, the test also waits for the refused registration to show as
        // disconnected and for storage to fail, then confirms no second parameters request came.
        if (service != null) {
            waitFor(() -> panel.findViewById(R.id.drone_disconnected_content).getVisibility() == View.VISIBLE);
            waitFor(() -> panel.getState(panel.findViewById(R.id.btn_droneStorage)) == ComponentState.FAILED);
            assertEquals(1, results.size());
        }
        return panel;
    }

    private MissionEditorScreen editor() {
        // Returns the fragment in the navigation container only once it is a MissionEditorScreen,
        // else null, so waitFor can poll on it.
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.navigationFragmentContainer);
        return screen instanceof MissionEditorScreen ? (MissionEditorScreen) screen : null;
    }

    private void tap(float x, float y) {
        // Down and up at the same point 50 ms apart, which makes a tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        activity.dispatchTouchEvent(down);
        activity.dispatchTouchEvent(up);
        // MotionEvents come from a pool; recycle returns them after dispatch.
        down.recycle();
        up.recycle();
    }

    private static LatLng latLng(Waypoint waypoint) {
        return new LatLng(waypoint.coordinate.getLatitude(), waypoint.coordinate.getLongitude());
    }

    private static SharedPreferences preferences() {
        // The preferences that AppSettings reads and that the test's ad image is saved into.
        return RuntimeEnvironment.getApplication().getSharedPreferences("shared pref", Context.MODE_PRIVATE);
    }

    private static AppSettings appSettings() {
        return new AppSettings(preferences());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 150 rounds, each with 100 ms of looper time and a 20 ms real sleep, so other
        // threads can post back; the final check fails the test on timeout.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
