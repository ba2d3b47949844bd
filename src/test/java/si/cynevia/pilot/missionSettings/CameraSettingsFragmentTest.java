/*
 * Drives the mission editor's settings panel under Robolectric, with a local backend started
 * before and stopped after each test. Each test opens a grid mission through openCameraSettings.
 * It then either feeds camera state into the editor's DjiBus as a CameraInfoResultEvent and reads
 * the controls back, or changes the unit type and mission parameters and reads the settings views.
 * The idle and waitFor helpers advance the paused main looper, because bus events and view updates
 * land there. pick selects a spinner item the way a user would, and last reads the newest event a
 * subscriber collected.
 */
package si.cynevia.pilot.missionSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import dji.common.camera.SettingsDefinitions.ExposureMode;
import dji.common.camera.SettingsDefinitions.FocusMode;
import dji.common.camera.SettingsDefinitions.ShutterSpeed;
import dji.common.camera.SettingsDefinitions.WhiteBalancePreset;
import dji.sdk.camera.Capabilities;

import java.time.Duration;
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

import backend.LocalBackend;
import si.cynevia.pilot.R;
import si.cynevia.pilot.activities.navigation.NavigationActivity;
import si.cynevia.pilot.activities.navigation.screens.missionEditor.MissionEditorScreen;
import si.cynevia.pilot.bus.dji.DjiBus;
import si.cynevia.pilot.bus.dji.events.camera.CameraInfoResultEvent;
import si.cynevia.pilot.bus.dji.events.camera.SetCameraParametersEvent;
import si.cynevia.pilot.helpers.UnitConverter;
import si.cynevia.pilot.missionEditor.MissionSettingsParameters;
import si.cynevia.pilot.missionEditor.model.MissionType;
import si.cynevia.pilot.missionSettings.components.TitledDropDownButton;
import si.cynevia.pilot.missionSettings.components.TitledSpeedSeekBarView;

/**
 * The Camera tab of the editor's settings: without a drone it shows the disconnected state; once
 * the camera reports its settings and ranges it fills its controls, and each pick sends the whole
 * set the user has picked to the drone. The mission settings beside it keep to their ranges.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsFragmentTest {

    /**
     * A new LocalBackend for each test; the After method stops it, and JUnit runs that method even
     * when the test fails.
     */
    private LocalBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = LocalBackend.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void picksAreSentAsCameraParameters() throws Exception {
        // Before any camera event arrives, the tab shows only its disconnected content.
        MissionEditorScreen editor = openCameraSettings();
        CameraSettingsFragment camera = editor.requireView().findViewById(R.id.cameraSettingsView);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.drone_disconnected_content).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.drone_connected_content).getVisibility());

        DjiBus djiBus = editor.getDjiBus();
        // CopyOnWriteArrayList lets the bus subscriber add events while the test reads the list,
        // without a shared lock.
        List<SetCameraParametersEvent> sent = new CopyOnWriteArrayList<>();
        djiBus.listen(SetCameraParametersEvent.class).subscribe(sent::add);
        // The capabilities list two exposure modes and four shutter speeds. The current values are
        // PROGRAM exposure, a 1/1600 shutter and SUNNY white balance; the two null arguments are
        // left unset.
        djiBus.publish(new CameraInfoResultEvent("FC6310", 500L,
                new Capabilities(0, new ExposureMode[] {ExposureMode.PROGRAM, ExposureMode.SHUTTER_PRIORITY},
                        new ShutterSpeed[] {ShutterSpeed.SHUTTER_SPEED_1_2000, ShutterSpeed.SHUTTER_SPEED_1_1600,
                                ShutterSpeed.SHUTTER_SPEED_1_1000, ShutterSpeed.SHUTTER_SPEED_1_2_DOT_5}),
                ExposureMode.PROGRAM, null, ShutterSpeed.SHUTTER_SPEED_1_1600, null, WhiteBalancePreset.SUNNY));
        // Gives the main looper time to deliver the event, so the fragment can switch to its
        // connected content.
        idle();

        assertEquals(View.VISIBLE, camera.findViewById(R.id.drone_connected_content).getVisibility());
        TitledDropDownButton whiteBalance = camera.findViewById(R.id.whiteBalance);
        TitledDropDownButton shutterSpeed = camera.findViewById(R.id.dropDownShutterPriority);
        SwitchMaterial shutterPriority = camera.findViewById(R.id.swShutterPriority);
        // The white-balance count of 3 is not taken from the reported capabilities, which list no
        // presets. The shutter count of 4 matches the four reported speeds.
        assertEquals("SUNNY", whiteBalance.getString());
        assertEquals(3, whiteBalance.getCount());
        assertEquals("1/1600", shutterSpeed.getString());
        assertEquals(4, shutterSpeed.getCount());
        // The current exposure is PROGRAM, so the shutter-priority switch starts off and the speed
        // drop-down stays disabled until the switch is turned on.
        assertFalse(shutterPriority.isChecked());
        assertFalse(shutterSpeed.isEnabled());

        pick(whiteBalance, "CLOUDY");
        // Each pick sends the whole set. Here that is the new CLOUDY white balance, focus AUTO
        // (which this test never sets), shutter priority off and the camera's current 1/1600
        // speed.
        assertEquals(new SetCameraParametersEvent(WhiteBalancePreset.CLOUDY, FocusMode.AUTO, false,
                ShutterSpeed.SHUTTER_SPEED_1_1600), last(sent));

        // Turning shutter priority on enables the speed drop-down. The next event carries true and
        // 1/2.5 together with the earlier CLOUDY pick.
        shutterPriority.performClick();
        assertTrue(shutterSpeed.isEnabled());
        pick(shutterSpeed, "1/2.5");
        assertEquals(new SetCameraParametersEvent(WhiteBalancePreset.CLOUDY, FocusMode.AUTO, true,
                ShutterSpeed.SHUTTER_SPEED_1_2_DOT_5), last(sent));
    }

    /** A camera that reports another speed from the same range has the drop-down show it. */
    @Test
    public void aNewShutterSpeedFromTheSameRangeIsShown() throws Exception {
        MissionEditorScreen editor = openCameraSettings();
        // Both events share this Capabilities object and differ only in the current speed, first
        // 1/1600 and then 1/1000.
        Capabilities capabilities = new Capabilities(0, new ExposureMode[] {ExposureMode.SHUTTER_PRIORITY},
                new ShutterSpeed[] {ShutterSpeed.SHUTTER_SPEED_1_2000, ShutterSpeed.SHUTTER_SPEED_1_1600,
                        ShutterSpeed.SHUTTER_SPEED_1_1000});
        for (ShutterSpeed current : new ShutterSpeed[] {ShutterSpeed.SHUTTER_SPEED_1_1600, ShutterSpeed.SHUTTER_SPEED_1_1000}) {
            editor.getDjiBus().publish(new CameraInfoResultEvent("FC6310", 500L, capabilities,
                    ExposureMode.SHUTTER_PRIORITY, null, current, null, WhiteBalancePreset.SUNNY));
            // Each report is delivered before the next one is published.
            idle();
        }

        TitledDropDownButton shutterSpeed = editor.requireView().findViewById(R.id.dropDownShutterPriority);
        // The drop-down follows the second report, not the first.
        assertEquals("1/1000", shutterSpeed.getString());
    }

    /**
     * The mission settings in feet: a project at 1000 ft (304.8 m) opens, the speed bar takes
     * metres per second, and a dome height under its 5 m minimum is not taken.
     */
    @Test
    public void settingsInFeetKeepToTheirRanges() throws Exception {
        MissionEditorScreen editor = openCameraSettings();
        // The unit type is switched before setBasedOnState lays out the views, so they show feet.
        editor.getAppSettings().setUnitType(UnitConverter.UNIT_TYPE.IMPERIAL);
        MissionSettingsView settings = editor.requireView().findViewById(R.id.missionSettingsView);
        MissionSettingsParameters parameters = editor.getMissionSettingsParameters();
        // Altitude is stored in metres: 1000 ft × 0.3048 = 304.8 m.
        parameters.setAltitude(304.8);

        settings.setBasedOnState(MissionType.GRID, parameters);
        TitledSpeedSeekBarView speed = settings.findViewById(R.id.container_maxSpeed);
        // 5 m/s × 3.28084 = 16.40 ft/s, which the label shows rounded to a whole 16.
        speed.setValue(5.0); // 16.4 ft/s
        assertEquals("16ft/s", ((TextView) speed.findViewById(R.id.tv_value)).getText().toString());

        settings.setBasedOnState(MissionType.DOME, parameters);
        EditText heightA = settings.findViewById(R.id.container_flying_height_a).findViewById(R.id.et_value);
        // 10 ft is 3.048 m, under the 5 m minimum, so the entry is not taken and altitude A reads
        // 35.0.
        heightA.setText("10"); // 3 m
        assertEquals(35.0, parameters.getAltitudeA(), 0.0);
        // 100 ft is 30.48 m, above the minimum, and the stored value reads back as 30.0.
        heightA.setText("100"); // 30 m
        assertEquals(30.0, parameters.getAltitudeA(), 0.0);
    }

    /** Opens a grid mission in the editor, then its settings panel on the Camera tab. */
    private static MissionEditorScreen openCameraSettings() throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible before the test
        // uses it.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The editor screen is attached later, so the next step polls for it instead of reading it
        // at once.
        activity.setMissionEditorFragment(MissionType.GRID, null, null);
        // Waits until the editor fragment exists, has a view and shows its settings button, so the
        // click below reaches a ready view.
        waitFor(() -> editor(activity) != null && editor(activity).getView() != null
                && editor(activity).requireView().findViewById(R.id.btnMissionSettings).getVisibility() == View.VISIBLE);
        MissionEditorScreen editor = editor(activity);
        // Opens the settings panel first, then its Camera tab; idle lets both clicks take effect.
        editor.requireView().findViewById(R.id.btnMissionSettings).performClick();
        editor.requireView().findViewById(R.id.tv_btnCamera).performClick();
        idle();
        return editor;
    }

    /** What the user's choice in the open drop-down does: select the item. */
    private static void pick(TitledDropDownButton dropDown, String item) {
        ((Spinner) dropDown.findViewById(R.id.dropdownButton)).setSelection(dropDown.getIndexOf(item));
        // Idles so the spinner's selection callback runs and any resulting event is published
        // before the caller asserts.
        idle();
    }

    private static <T> T last(List<T> list) {
        // When nothing was sent, this fails with an assertion instead of an index error.
        assertFalse(list.isEmpty());
        return list.get(list.size() - 1);
    }

    private static MissionEditorScreen editor(NavigationActivity activity) {
        // Looks up whichever fragment fills the navigation container. It returns null until that
        // fragment is a MissionEditorScreen, which lets waitFor poll on it.
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.navigationFragmentContainer);
        return screen instanceof MissionEditorScreen ? (MissionEditorScreen) screen : null;
    }

    private static void idle() {
        // Advances the paused main looper by 500 ms of fake time and runs every task due in that
        // window, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 150 rounds, each with 100 ms of looper time (15 s in all) and a 20 ms real
        // sleep, so work on other threads can finish and post back.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked again after the loop, so a condition that is still false after the last round
        // fails the test.
        assertTrue(condition.getAsBoolean());
    }
}
