/*
 * Runs DjiService and NavigationActivity together under Robolectric. The set-up starts a local
 * backend, grants the location permissions and builds the service. It then registers the service's
 * binder for binding and subscribes to both of its buses before the activity exists. Each test
 * drives the service only by publishing on its DJI bus. It polls with waitFor, which advances the
 * main looper until the expected answers appear, and then finds them by type with first and all.
 */
package si.cynevia.pilot.dji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIMissionError;
import dji.common.error.DJISDKError;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointMission;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.LocalBackend;
import si.cynevia.pilot.activities.navigation.NavigationActivity;
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent;
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneConnectedEvent;
import si.cynevia.pilot.bus.dji.events.aircraft.DjiSetCollisionAvoidanceEnabled;
import si.cynevia.pilot.bus.dji.events.camera.SetCameraParametersEvent;
import si.cynevia.pilot.bus.dji.events.camera.SetGimbalPitchEvent;
import si.cynevia.pilot.bus.dji.events.mission.MissionStartFailedEvent;
import si.cynevia.pilot.bus.dji.events.mission.MissionUploadFailedEvent;
import si.cynevia.pilot.bus.dji.events.mission.StartWaypointMissionEvent;
import si.cynevia.pilot.bus.dji.events.mission.UploadWaypointMissionEvent;
import si.cynevia.pilot.bus.dji.events.sdk.DjiSdkRegistrationFailedEvent;
import si.cynevia.pilot.bus.dji.events.sdk.DjiSdkRegistrationSuccessfulEvent;
import si.cynevia.pilot.bus.dji.events.sdk.RegisterDjiSdkEvent;
import si.cynevia.pilot.bus.global.events.GlobalCommunicationEvent;

/**
 * The drone link as the navigation starts it: DjiService is started and bound once the location
 * permissions are granted, it asks DJI for the SDK registration, the licence check refuses it and
 * no aircraft ever connects; requests to the drone then end in what the service reports for a
 * missing aircraft.
 */
@RunWith(RobolectricTestRunner.class)
public class DjiServiceTest {

    /**
     * Started anew in every set-up and stopped in stop, so no test shares a backend with another.
     */
    private LocalBackend backend;
    private DjiService service;
    /**
     * Holds everything seen on the service's DJI bus in arrival order, including the requests the
     * tests publish themselves. A CopyOnWriteArrayList lets all iterate it while the bus may still
     * be adding to it.
     */
    private final List<DjiCommunicationEvent> events = new CopyOnWriteArrayList<>();
    /**
     * Holds everything seen on the service's global bus; the second test requires it to stay
     * empty.
     */
    private final List<GlobalCommunicationEvent> messages = new CopyOnWriteArrayList<>();
    /**
     * Kept only so the first test can ask its shadow which service it started.
     */
    private NavigationActivity activity;

    @Before
    public void startNavigation() throws Exception {
        // Started before anything else, so the backend is already running when the activity is set
        // up at the end of this method.
        backend = LocalBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application's shadow before the activity is built, so the activity finds
        // both permissions already held when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Robolectric does not create a bound service itself: it hands out this one's binder.
        service = Robolectric.buildService(DjiService.class).create().get();
        // Binding DjiService's component to this instance's binder means the activity's bind
        // reaches the very service the test subscribed to, so everything the activity triggers
        // shows up in events and messages.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DjiService.class), service.onBind(null));
        // Subscribed before the activity is set up, so the registration request the activity
        // causes on start is captured as well.
        service.getDjiBus().listen(DjiCommunicationEvent.class).subscribe(events::add);
        service.getGlobalBus().listen(GlobalCommunicationEvent.class).subscribe(messages::add);

        // setup() drives the activity through create, start and resume, which is what starts and
        // binds the service and sets off the registration.
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    @After
    public void stop() {
        // Only the backend is stopped; the activity and the service are left as they are.
        backend.stop();
    }

    @Test
    public void navigationAsksForTheRegistrationWhichIsRefused() throws Exception {
        // The refusal arrives asynchronously, so the assertions below wait until at least one has
        // been collected.
        waitFor(() -> first(DjiSdkRegistrationFailedEvent.class) != null);

        // The next started service is the intent the activity sent, which must name DjiService.
        assertEquals(DjiService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // Exactly one request shows that the activity asked once and the service did not repeat
        // the request on its own.
        assertEquals(1, all(RegisterDjiSdkEvent.class).size());
        // assertSame works because the error is an enum constant; the refusal must carry this
        // particular constant.
        assertSame(DJISDKError.COULD_NOT_CONNECT_TO_INTERNET, first(DjiSdkRegistrationFailedEvent.class).getError());
        // Refused: nothing connects, no success is reported.
        assertTrue(all(DjiSdkRegistrationSuccessfulEvent.class).isEmpty());
        assertTrue(all(DjiDroneConnectedEvent.class).isEmpty());
        // A null base product is how the service shows that no aircraft is attached.
        assertNull(service.getBaseProduct());

        // Asked again, the service registers again, and is refused again.
        service.getDjiBus().publish(new RegisterDjiSdkEvent());
        // The count must reach 2, so the second request must get its own answer rather than reuse
        // the first one.
        waitFor(() -> all(DjiSdkRegistrationFailedEvent.class).size() == 2);
    }

    /**
     * Upload fails for want of the home point the aircraft reports, start with the operator's
     * "disconnected"; the camera, gimbal and collision-avoidance requests reach no aircraft, and
     * the service reports nothing for them.
     */
    @Test
    public void requestsWithoutAnAircraftEndInTheServicesFailures() throws Exception {
        // Waiting for the registration's answer before clearing keeps the registration events out
        // of the answers counted below.
        waitFor(() -> first(DjiSdkRegistrationFailedEvent.class) != null);
        events.clear();

        // These are two waypoints at 60 m, 0.001 degrees of latitude apart (about 111 m), flown at
        // 8 m/s.
        WaypointMission.Builder mission = new WaypointMission.Builder()
                .addWaypoint(new Waypoint(46.05, 14.5, 60f))
                .addWaypoint(new Waypoint(46.051, 14.5, 60f))
                .autoFlightSpeed(8f)
                .maxFlightSpeed(8f);
        // The requests are published in this order: upload, start, camera, gimbal, collision
        // avoidance.
        service.getDjiBus().publish(new UploadWaypointMissionEvent(mission));
        service.getDjiBus().publish(new StartWaypointMissionEvent(60f, -90f));
        service.getDjiBus().publish(new SetCameraParametersEvent(SettingsDefinitions.WhiteBalancePreset.CLOUDY,
                SettingsDefinitions.FocusMode.AUTO, true, SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_1000));
        service.getDjiBus().publish(new SetGimbalPitchEvent(-45f, 1.0));
        service.getDjiBus().publish(new DjiSetCollisionAvoidanceEnabled(false));
        // The test waits only for the start failure. The upload failure is then read without
        // waiting, and the order check below expects it to come first.
        waitFor(() -> first(MissionStartFailedEvent.class) != null);

        // The upload is refused with this exact reason string.
        assertEquals("Could not load home location properties", first(MissionUploadFailedEvent.class).getReason());
        assertSame(DJIMissionError.COMMON_DISCONNECTED, first(MissionStartFailedEvent.class).getError());
        // Besides the five requests, only the two failures; no message for the user.
        List<Class<?>> answers = new ArrayList<>();
        // The five requests go over the same bus and land in events, so they are filtered out.
        // What is left is what the service published in answer.
        for (DjiCommunicationEvent event : events) {
            if (!(event instanceof UploadWaypointMissionEvent || event instanceof StartWaypointMissionEvent
                    || event instanceof SetCameraParametersEvent || event instanceof SetGimbalPitchEvent
                    || event instanceof DjiSetCollisionAvoidanceEnabled)) {
                answers.add(event.getClass());
            }
        }
        // A list comparison, so both the count and the order are checked: upload failure first,
        // then start failure, and nothing for camera, gimbal or collision avoidance.
        assertEquals(Arrays.asList(MissionUploadFailedEvent.class, MissionStartFailedEvent.class), answers);
        assertTrue(messages.isEmpty());
    }

    /**
     * Returns the earliest collected event of the type, or null when there is none, which lets
     * waitFor conditions be written as "!= null".
     */
    private <T> T first(Class<T> type) {
        List<T> found = all(type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Scans events in arrival order and keeps each event that is an instance of the type
     * (subclasses included), cast to that type.
     */
    private <T> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (DjiCommunicationEvent event : events) {
            if (type.isInstance(event)) {
                found.add(type.cast(event));
            }
        }
        return found;
    }

    /**
     * Checks the condition before every round, so it returns at once if the condition already
     * holds. Each round advances the main looper by 100 ms and sleeps 20 ms so that work on other
     * threads can progress. After at most 100 rounds (about 10 s of looper time), the final
     * assertion fails the test if the condition is still false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
