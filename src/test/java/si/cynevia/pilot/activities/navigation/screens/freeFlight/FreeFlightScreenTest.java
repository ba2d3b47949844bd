/*
 * Robolectric tests open the free flight screen from the home grid's seventh tile and drive it
 * with drone events published on the screen's DJI bus. A connected drone is signalled by repeated
 * drone-info events until the position hint shows. Positions are flight controller updates built
 * from metre offsets north and east of a fixed start point. Photos are counted by subscribing to
 * capture events on that bus before acting, and recording needs a subscription expiry stored in
 * the billing preferences. Time passes by idling the main looper for set durations, with real
 * sleeps where a timer thread takes the timed photos.
 */
package si.cynevia.pilot.activities.navigation.screens.freeFlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.model.LocationCoordinate2D;
import dji.sdk.camera.VideoFeeder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import si.cynevia.pilot.R;
import si.cynevia.pilot.Start;
import si.cynevia.pilot.activities.navigation.NavigationActivity;
import si.cynevia.pilot.billing.BillingActivity;
import si.cynevia.pilot.bus.dji.DjiBus;
import si.cynevia.pilot.bus.dji.events.aircraft.DjiFlightControllerStateUpdateEvent;
import si.cynevia.pilot.bus.dji.events.aircraft.DroneInfoResultEvent;
import si.cynevia.pilot.bus.dji.events.camera.CaptureCameraImageEvent;
import si.cynevia.pilot.dialog.PaymentSubscriptionDialog;
import si.cynevia.pilot.dji.module.DjiFlightControllerState;
import si.cynevia.pilot.droneCameraView.DroneCameraView;
import si.cynevia.pilot.freeFlightMissionControls.FreeFlightMissionControl;
import si.cynevia.pilot.helpers.AppSettings;
import si.cynevia.pilot.helpers.UnitConverter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class FreeFlightScreenTest {

    /**
     * Start point that fly offsets every position from; it is also sent as the home point.
     */
    private static final double LAT = 46.05;
    private static final double LNG = 14.5;
    /** Metres per degree of latitude at 46°, near enough for paths whose sums stay clear of the thresholds. */
    private static final double METRES_PER_DEGREE = 111150.0;

    @Test
    public void withoutDroneTheScreenSaysSoAndShowsItsControls() throws Exception {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FreeFlightScreen screen = open(activity);
        Start.draw(activity, "target/free_flight.png");

        // With no drone the info message asks for one, and the drone camera button is INVISIBLE,
        // hidden but still holding its space.
        assertEquals("Connect the drone to fly and take photos.", infoMessage(screen));
        assertEquals(View.INVISIBLE, screen.requireView().findViewById(R.id.ibDroneCamera).getVisibility());
        for (int id : new int[]{R.id.ibHome, R.id.btnMissionSettingsFF, R.id.ivMapStyleChange, R.id.btnLocation,
                R.id.rvValueList, R.id.btnToggleDimensionType, R.id.btnToggleRecording, R.id.cameraInfoView}) {
            View view = screen.requireView().findViewById(id);
            // isShown checks every ancestor's visibility, and a nonzero size shows layout actually
            // placed the view.
            assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        }
    }

    @Test
    public void recordWithoutSubscriptionShowsTheDialogAndDoesNotStart() {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity activity = controller.get();
        FreeFlightScreen screen = open(activity);
        List<CaptureCameraImageEvent> photos = photos(screen.djiBus);
        connectDrone(screen);
        View record = screen.requireView().findViewById(R.id.btnToggleRecording);
        // The width taken before the tap shows afterwards that the record button's layout did not
        // change.
        int width = record.getLayoutParams().width;

        record.performClick();
        idle(1000);

        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("SubscriptionChooserDialog");
        // The dialog is found by its fragment tag; it must be the subscription dialog with its
        // window showing.
        assertTrue(dialog instanceof PaymentSubscriptionDialog && ((PaymentSubscriptionDialog) dialog).getDialog().isShowing());
        assertEquals(0, photos.size());
        assertEquals(width, record.getLayoutParams().width);
        // The position-mode hint stays, as recording never began.
        assertEquals("A photo is taken each time the drone has flown the chosen distance.", infoMessage(screen));

        // Leaving the app closes the dialog.
        controller.pause().stop();
        // isAdded false means the fragment was removed, not merely hidden.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void pickerOffersMetresAndSecondsAndStartsAtTheSmallestValue() {
        FreeFlightScreen screen = open(Robolectric.buildActivity(NavigationActivity.class).setup().get());
        FreeFlightMissionControl control = screen.requireView().findViewById(R.id.freeFlightControl);

        // Position-mode labels run from largest to smallest; the default pick is the last, 1 m,
        // and getCurrentValue gives it in metres.
        assertEquals(Arrays.asList("60 m", "50 m", "40 m", "30 m", "20 m", "10 m", "5 m", "4 m", "3 m", "2 m", "1 m"),
                labels(control));
        assertEquals("1 m", highlighted(control));
        assertEquals(FreeFlightContract.DimensionType.TYPE_POSITION, control.getActiveDimensionType());
        assertEquals(1.0, control.getCurrentValue(), 1e-9);

        control.findViewById(R.id.btnToggleDimensionType).performClick();
        // The toggle switches the picker to seconds; idling lets the list rebind and settle before
        // it is read.
        idle(500);
        assertEquals(Arrays.asList("10 s", "5 s", "4 s", "3 s", "2 s"), labels(control));
        assertEquals("2 s", highlighted(control));
        assertEquals(FreeFlightContract.DimensionType.TYPE_TIME, control.getActiveDimensionType());
        assertEquals(2.0, control.getCurrentValue(), 1e-9);
    }

    @Test
    public void recordTakesAPhotoAtOnceThenOneEveryNMetresOf3dDistanceUntilStopped() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FreeFlightScreen screen = open(activity);
        FreeFlightMissionControl control = screen.requireView().findViewById(R.id.freeFlightControl);
        List<CaptureCameraImageEvent> photos = photos(screen.djiBus);
        pick(control, "10 m");

        // Starting takes one photo straight away, before any position has arrived.
        View record = startRecording(activity, screen);
        assertEquals(1, photos.size());

        // The first fix is only the reference; then 6 + 6 m north (a photo at 12 m, 2 m carried over),
        // a 7 m climb (9 m), 4 m north (13 m: a photo, 3 m carried over), 7 m north (10 m: a photo).
        int[] expected = {1, 1, 2, 2, 3, 4};
        // Each row is metres north, metres east and altitude in metres.
        double[][] path = {{0, 0, 30}, {6, 0, 30}, {12, 0, 30}, {12, 0, 37}, {16, 0, 37}, {23, 0, 37}};
        for (int i = 0; i < path.length; i++) {
            fly(screen.djiBus, path[i][0], path[i][1], (float) path[i][2]);
            // The message names the point, so a failure shows where the count went wrong.
            assertEquals("after point " + i, expected[i], photos.size());
        }

        // Tapping record again stops it; the later moves of 17 m and 20 m each pass 10 m yet add
        // no photo.
        record.performClick();
        fly(screen.djiBus, 40, 0, 37f);
        fly(screen.djiBus, 60, 0, 37f);
        assertEquals(4, photos.size());
    }

    @Test
    public void pickerInFeetHandsThePresenterMetres() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Imperial units are stored before the activity is built, so the screen starts in feet.
        new AppSettings(context.getSharedPreferences("shared pref", Context.MODE_PRIVATE))
                .setUnitType(UnitConverter.UNIT_TYPE.IMPERIAL);
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FreeFlightScreen screen = open(activity);
        FreeFlightMissionControl control = screen.requireView().findViewById(R.id.freeFlightControl);
        List<CaptureCameraImageEvent> photos = photos(screen.djiBus);

        // Each feet label is three times the matching metre step, and the value handed on is those
        // feet times 0.3048: 3 ft gives 0.9144 m.
        assertEquals(Arrays.asList("180 ft", "150 ft", "120 ft", "90 ft", "60 ft", "30 ft", "15 ft", "12 ft", "9 ft",
                "6 ft", "3 ft"), labels(control));
        assertEquals(0.9144, control.getCurrentValue(), 1e-9);

        // Recording runs; then the user picks 30 ft (9.144 m): one photo per 9.144 m from then on.
        startRecording(activity, screen);
        pick(control, "30 ft");
        assertEquals("30 ft", highlighted(control));
        assertEquals(9.144, control.getCurrentValue(), 1e-9);
        // Trace: starting takes photo 1, 0 m is the reference, the 5 m and 10 m fixes total 10 m
        // past 9.144 (photo 2, 0.856 m carried), and 15 m brings it to 5.856 m, short of the next.
        double[] north = {0, 5, 10, 15};
        for (double metres : north) {
            fly(screen.djiBus, metres, 0, 30f);
        }
        assertEquals(2, photos.size());
    }

    /**
     * A fix without GPS (NaN) is skipped, and after a stretch flown in time mode the distance starts
     * again from the first fix back in position mode.
     */
    @Test
    public void fixesWithoutGpsAndTheFlightInTimeModeAddNoDistance() throws Exception {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FreeFlightScreen screen = open(activity);
        FreeFlightMissionControl control = screen.requireView().findViewById(R.id.freeFlightControl);
        List<CaptureCameraImageEvent> photos = photos(screen.djiBus);
        startRecording(activity, screen);

        fly(screen.djiBus, 0, 0, 30f);
        fly(screen.djiBus, Double.NaN, 0, 30f);
        fly(screen.djiBus, 2, 0, 30f);
        // Photo 1 comes from starting; the NaN fix is dropped, and 0 to 2 m passes the 1 m default
        // step, giving photo 2.
        assertEquals(2, photos.size());

        View toggle = control.findViewById(R.id.btnToggleDimensionType);
        toggle.performClick();
        idle(500);
        // These 100 m are flown in time mode and must not count once position mode is back.
        fly(screen.djiBus, 50, 0, 30f);
        fly(screen.djiBus, 100, 0, 30f);
        toggle.performClick();
        idle(500);
        Thread.sleep(300); // the time mode's first photo, taken on its timer thread
        // Counted after the timer's photo, so only a position-mode photo could change it from
        // here.
        int photosBack = photos.size();
        // Back in position mode, 100 m is the new reference and 0.5 m is under the 1 m step, so no
        // photo follows; had the time-mode stretch counted, a photo would follow at once.
        fly(screen.djiBus, 100, 0, 30f);
        fly(screen.djiBus, 100.5, 0, 30f);
        assertEquals(photosBack, photos.size());
        // Stopping recording ends the timed photos.
        control.findViewById(R.id.btnToggleRecording).performClick();
    }

    /** Timed photos pause with the screen and go on, with the hint still hidden, when it resumes. */
    @Test
    public void pauseHoldsTheTimedPhotosUntilResumed() throws Exception {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        FreeFlightScreen screen = open(controller.get());
        FreeFlightMissionControl control = screen.requireView().findViewById(R.id.freeFlightControl);
        List<CaptureCameraImageEvent> photos = photos(screen.djiBus);
        startRecording(controller.get(), screen);
        control.findViewById(R.id.btnToggleDimensionType).performClick();
        idle(500);
        Thread.sleep(300); // the time mode's first photo, taken on its timer thread
        // Switching to time mode, with its 2 s default, takes a photo at once, making two with the
        // one taken on starting.
        assertEquals(2, photos.size());

        // While paused the timer holds, so no photo comes although the interval passes.
        controller.pause();
        Thread.sleep(2500); // past the 2 s interval
        assertEquals(2, photos.size());

        controller.resume();
        idle(100);
        Thread.sleep(300);
        // Resuming takes the third photo shortly after.
        assertEquals(3, photos.size());
        // null means the info message is hidden.
        assertEquals(null, infoMessage(screen));
        control.findViewById(R.id.btnToggleRecording).performClick();
    }

    /** Leaving while recording with the drone camera shown stops the camera follow and the video feed. */
    @Test
    public void leavingTheScreenReleasesTheFollowAndTheVideoFeed() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FreeFlightScreen screen = open(activity);
        startRecording(activity, screen);
        // Showing the drone camera turns camera follow on and attaches a video listener to the
        // primary feed.
        screen.requireView().findViewById(R.id.ibDroneCamera).performClick();
        VideoFeeder.VideoDataListener feed = ((DroneCameraView) screen.requireView().findViewById(R.id.droneCameraViewFF))
                .getVideoDataListener();
        assertTrue(screen.getCameraFollowDrone());

        activity.onBackPressed();
        idle(1000);

        assertFalse(screen.getCameraFollowDrone());
        // A false result from removing the listener is taken to show it was no longer attached
        // when the screen was left.
        assertFalse(VideoFeeder.getInstance().getPrimaryVideoFeed().removeVideoDataListener(feed));
    }

    /**
     * Advances the main looper's clock by the given time and runs what falls due; other threads
     * are not waited for.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the free flight screen from its tile on the home grid. */
    private static FreeFlightScreen open(NavigationActivity activity) {
        // Gives the home grid time to appear before it is read.
        idle(2000);
        GridView grid = activity.findViewById(R.id.gridMissions);
        // Tile index 6 is expected to be Free Flight; the next assertion fails if the grid order
        // changes.
        View tile = grid.getAdapter().getView(6, null, grid);
        assertEquals("Free Flight", ((TextView) tile.findViewById(R.id.tvItemTitle)).getText().toString());
        tile.findViewById(R.id.contentMission).performClick();
        idle(3000);
        return (FreeFlightScreen) activity.getSupportFragmentManager().findFragmentById(R.id.navigationFragmentContainer);
    }

    /** The photos asked of the drone. */
    private static List<CaptureCameraImageEvent> photos(DjiBus djiBus) {
        // Copy-on-write, because time-mode photos arrive from the timer thread while the test
        // reads the list.
        List<CaptureCameraImageEvent> photos = new CopyOnWriteArrayList<>();
        djiBus.listen(CaptureCameraImageEvent.class).subscribe(photos::add);
        return photos;
    }

    /**
     * Stores a subscription as a purchase would (the expiry time that getSubscribeValueFromPref
     * reads), connects the drone and taps the record button, which it returns.
     */
    private static View startRecording(NavigationActivity activity, FreeFlightScreen screen) {
        // The expiry is ten minutes past now, in epoch milliseconds.
        activity.getSharedPreferences(BillingActivity.PREF_FILE, Context.MODE_PRIVATE).edit()
                .putLong(BillingActivity.SUBSCRIBE_KEY_YEARLY, System.currentTimeMillis() + 600_000).commit();
        connectDrone(screen);
        View record = screen.requireView().findViewById(R.id.btnToggleRecording);
        record.performClick();
        idle(100);
        return record;
    }

    private static String infoMessage(FreeFlightScreen screen) {
        TextView info = screen.requireView().findViewById(R.id.tvInfoMessage);
        // A hidden message reads as null, so tests can assert that none is shown.
        return info.getVisibility() == View.VISIBLE ? info.getText().toString() : null;
    }

    /** The drone reports itself connected; the presenter listens from a background thread once resumed. */
    private static void connectDrone(FreeFlightScreen screen) {
        String positionInfo = "A photo is taken each time the drone has flown the chosen distance.";
        // Publishes up to 50 times, 100 ms apart (5 s of looper time), because events sent before
        // the presenter starts listening are missed; it stops once the position hint shows.
        for (int i = 0; i < 50 && !positionInfo.equals(infoMessage(screen)); i++) {
            screen.djiBus.publish(new DroneInfoResultEvent(true, "FC6310", 500L, false));
            idle(100);
        }
        assertEquals(positionInfo, infoMessage(screen));
    }

    /** A flight controller update with the drone the given metres north and east of the start point. */
    private static void fly(DjiBus djiBus, double north, double east, float altitude) {
        double lat = LAT + north / METRES_PER_DEGREE;
        // A degree of longitude shrinks with cos(latitude); at 46.05° that is about 0.694, so a
        // metre east is a smaller step in degrees than a metre north.
        double lng = LNG + east / (METRES_PER_DEGREE * Math.cos(Math.toRadians(LAT)));
        // Only the aircraft location changes between updates; the home point stays at the start.
        djiBus.publish(new DjiFlightControllerStateUpdateEvent(new DjiFlightControllerState(12, null, "P-GPS",
                new LocationCoordinate3D(lat, lng, altitude), 0.0, 0f, 0f, new LocationCoordinate2D(LAT, LNG), 30)));
        // Idling lets the screen handle the update before the caller counts photos.
        idle(50);
    }

    private static RecyclerView list(FreeFlightMissionControl control) {
        return control.findViewById(R.id.rvValueList);
    }

    @SuppressWarnings("unchecked")
    private static List<String> labels(FreeFlightMissionControl control) {
        RecyclerView list = list(control);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter =
                (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh holder instead of read from on-screen rows, so
            // rows outside the visible area are read too; view type 0 is used for every row.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            labels.add(((TextView) holder.itemView.findViewById(R.id.tvValue)).getText().toString());
        }
        return labels;
    }

    /** The label of the one row tinted as picked. */
    private static String highlighted(FreeFlightMissionControl control) {
        RecyclerView list = list(control);
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only laid-out children are checked; a picked row carries a tint of 0xFFE8AD53, and
            // rows without a tint list are skipped.
            if (row.getBackgroundTintList() != null && row.getBackgroundTintList().getDefaultColor() == 0xFFE8AD53) {
                picked.add(((TextView) row.findViewById(R.id.tvValue)).getText().toString());
            }
        }
        // Exactly one row may be tinted; none or several fail here.
        assertEquals(1, picked.size());
        return picked.get(0);
    }

    /** Scrolls the picker until the row with the label is at its centre and lets it settle. */
    private static void pick(FreeFlightMissionControl control, String label) {
        RecyclerView list = list(control);
        int position = labels(control).indexOf(label);
        // scrollToPosition only brings the row into view; the smooth scroll then moves its centre
        // onto the list's inner centre, so a row centred at 300 px in a list centred at 250 px
        // scrolls by 50.
        list.scrollToPosition(position);
        idle(500);
        View row = list.getLayoutManager().findViewByPosition(position);
        int rowCentre = (row.getTop() + row.getBottom()) / 2;
        int listCentre = (list.getPaddingTop() + list.getHeight() - list.getPaddingBottom()) / 2;
        list.smoothScrollBy(0, rowCentre - listCentre);
        // Three seconds lets the smooth scroll and any snapping settle so the picked value is
        // final.
        idle(3000);
    }
}
