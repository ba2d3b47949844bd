/*
 * Shows camera settings as a custom layout. It inflates its own views, switches between a
 * disconnected placeholder and a scrollable settings form, and turns the form's state into camera
 * parameter events on the injected bus. The first CameraInfoResultEvent passed to
 * showDroneConnectedUI builds the whole form. Later events only refresh the shutter controls
 * through checkShutterSettings, until showDroneDisconnectedUI clears hasInitialized. Drop-downs
 * hold strings, and three lookup maps turn the selected strings back into SDK enums when
 * publishSettingsEvent runs.
 */
package si.cynevia.pilot.missionSettings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import dji.common.camera.SettingsDefinitions
import dji.sdk.camera.Capabilities
import javax.inject.Inject
import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.bus.dji.DjiBus
import si.cynevia.pilot.bus.dji.events.camera.CameraInfoResultEvent
import si.cynevia.pilot.bus.dji.events.camera.SetCameraParametersEvent
import si.cynevia.pilot.missionSettings.components.TitledDropDownButton

class CameraSettingsFragment : ConstraintLayout {

    /**
     * Filled in by initView through the application's injection component. publishSettingsEvent
     * depends on it.
     */
    @Inject
    lateinit var djiBus: DjiBus

    /**
     * Maps the enum name of each offered preset (AUTO, SUNNY, CLOUDY) to its enum. associateBy
     * keeps insertion order, so the key order is the order the white-balance drop-down lists them.
     */
    private val whiteBalanceMap = SettingsDefinitions.WhiteBalancePreset.values().filter { it == SettingsDefinitions.WhiteBalancePreset.AUTO || it == SettingsDefinitions.WhiteBalancePreset.SUNNY || it == SettingsDefinitions.WhiteBalancePreset.CLOUDY }.associateBy { whiteBalanceEnumToString(it) }
    /**
     * Holds every focus mode except UNKNOWN and AFC, keyed by name. It is only used to turn the
     * selected focus string back into an enum when publishing.
     */
    private val focusModeMap = SettingsDefinitions.FocusMode.values().filter{ it != SettingsDefinitions.FocusMode.UNKNOWN && it != SettingsDefinitions.FocusMode.AFC}.associateBy { focusModeEnumToString(it) }
    /**
     * Holds every shutter speed except UNKNOWN, keyed by its display string such as "1/1600". It
     * serves as the fallback list when the camera reports no usable range, and as the lookup that
     * turns the selected string back into an enum.
     */
    private val shutterSpeedMap = SettingsDefinitions.ShutterSpeed.values().filter{ it != SettingsDefinitions.ShutterSpeed.UNKNOWN }.associateBy {
        shutterSpeedEnumToString(it)
    }

    /**
     * Set after the first full build in showDroneConnectedUI and cleared by
     * showDroneDisconnectedUI. While it is true, new camera info only refreshes the shutter
     * controls.
     */
    private var hasInitialized = false

    constructor(context: Context) : super(context) { initView(context) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView(context) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) { initView(context) }

    /**
     * Injection comes before inflation, so djiBus is set before any view exists whose listener
     * could publish.
     */
    private fun initView(context: Context) {
        PilotApplication.instance.mainComponent.inject(this)

        View.inflate(context, R.layout.fragment_camera_settings, this)
    }

    private fun whiteBalanceEnumToString(whiteBalancePreset: SettingsDefinitions.WhiteBalancePreset): String {
        return whiteBalancePreset.name;
    }

    private fun focusModeEnumToString(focusMode: SettingsDefinitions.FocusMode): String {
        return focusMode.name;
    }

    // Turns e.g. SHUTTER_SPEED_1_1600 into "1/1600"
    private fun shutterSpeedEnumToString(shutterSpeed: SettingsDefinitions.ShutterSpeed): String {
        // The replacements must run in this order because the last one turns every remaining
        // underscore into a slash. If that ran first, a "_DOT_" segment would become "/DOT/" and
        // no decimal point would appear.
        return shutterSpeed.name.replace("SHUTTER_SPEED_", "").replace("_DOT_", ".").replace("_", "/")
    }

    fun showDroneConnectedUI(event: CameraInfoResultEvent) {
            if (event.cameraCapabilities == null) {
                showDroneDisconnectedUI()
                return
            }
            // After the first build, repeat events only update shutter priority and speed, so
            // white balance and focus keep whatever the user chose.
            if (hasInitialized) {
                checkShutterSettings(event.exposureMode, event.cameraCapabilities!!, event.currentShutterSpeed)
                return
            }
            findViewById<ConstraintLayout>(R.id.drone_disconnected_content).visibility = View.GONE
            findViewById<ScrollView>(R.id.drone_connected_content).visibility = View.VISIBLE

            findViewById<TitledDropDownButton>(R.id.aspectRatio).setStrings(listOf("3:2"), 0)
            findViewById<TitledDropDownButton>(R.id.aspectRatio).isEnabled = false
            // Preselects the camera's current preset, or AUTO when it reports none, by its
            // position in the map's key order.
            findViewById<TitledDropDownButton>(R.id.whiteBalance).setStrings(whiteBalanceMap.keys.toList(), whiteBalanceMap.keys.toList().indexOf(whiteBalanceEnumToString(event.currentWhiteBalance ?: SettingsDefinitions.WhiteBalancePreset.AUTO)))
            findViewById<TitledDropDownButton>(R.id.whiteBalance).setListener(titledDropDownListener = { publishSettingsEvent() })

            // Focus is fixed to a single INFINITY entry, so position 0 is the only choice.
            findViewById<TitledDropDownButton>(R.id.focusMode).setStrings(arrayListOf("INFINITY"), 0)
            findViewById<TitledDropDownButton>(R.id.focusMode).setListener(titledDropDownListener = { publishSettingsEvent() })

            // Shutter priority is only offered when the camera supports that exposure mode;
            // otherwise the controls are filled with defaults and disabled. The listener left from
            // an earlier connection is detached first, so setting the switch here publishes nothing.
            findViewById<SwitchMaterial>(R.id.swShutterPriority).setOnCheckedChangeListener(null)
            if (event.cameraCapabilities!!.exposureModeRange().contains(SettingsDefinitions.ExposureMode.SHUTTER_PRIORITY)) {
                // With a usable range, the list comes from the camera, and a missing or absent
                // current speed falls back to position 0. For example, range [1/2000, 1/1600,
                // 1/1000] with current 1/1000 gives index 2.
                if (event.cameraCapabilities!!.shutterSpeedRange() != null &&  event.cameraCapabilities!!.shutterSpeedRange().isNotEmpty()) {
                    findViewById<SwitchMaterial>(R.id.swShutterPriority).isChecked =
                        event.exposureMode == SettingsDefinitions.ExposureMode.SHUTTER_PRIORITY
                    val shutterspeeds =
                        event.cameraCapabilities!!.shutterSpeedRange()
                            .map { shutterSpeedEnumToString(it) }
                    val defaultShutterspeedIndex =
                        if (event.currentShutterSpeed != null) shutterspeeds.indexOf(
                            shutterSpeedEnumToString(event.currentShutterSpeed!!)
                        ) else 0
                    findViewById<TitledDropDownButton>(R.id.dropDownShutterPriority).setStrings(
                        shutterspeeds,
                        if (defaultShutterspeedIndex >= 0) defaultShutterspeedIndex else 0
                    )
                    findViewById<TitledDropDownButton>(R.id.dropDownShutterPriority).setListener(
                        titledDropDownListener = { publishSettingsEvent() })
                } else {
                    // Without a range, the full enum list is shown, preselected at 1/1600, and
                    // shutter priority is turned off.
                    findViewById<TitledDropDownButton>(R.id.dropDownShutterPriority).setStrings(
                        shutterSpeedMap.keys.toList(),
                        shutterSpeedMap.keys.toList().indexOf(
                            shutterSpeedEnumToString(
                                SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_1600
                            ))
                    )

                    findViewById<SwitchMaterial>(R.id.swShutterPriority).isChecked = false
                }

                // Attached only after isChecked is set above, so that programmatic change
                // publishes nothing.
                findViewById<SwitchMaterial>(R.id.swShutterPriority).setOnCheckedChangeListener(
                    shutterPriorityListener
                )

                // The speed list can only be edited while shutter priority is on.
                findViewById<TitledDropDownButton>(R.id.dropDownShutterPriority).isEnabled =
                    findViewById<SwitchMaterial>(R.id.swShutterPriority).isChecked
            } else {
                // The camera lacks shutter priority, so defaults are shown and both controls are
                // disabled.
                findViewById<TitledDropDownButton>(R.id.dropDownShutterPriority).setStrings(
                    shutterSpeedMap.keys.toList(),
                    shutterSpeedMap.keys.toList().indexOf(
                        shutterSpeedEnumToString(
                            SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_1600
                        ))
                )

                findViewById<SwitchMaterial>(R.id.swShutterPriority).isChecked = false
                findViewById<SwitchMaterial>(R.id.swShutterPriority).isEnabled = false
                findViewById<TitledDropDownButton>(R.id.dropDownShutterPriority).isEnabled = false
            }
            hasInitialized = true
    }

    /**
     * Refreshes the shutter controls from newer camera info without rebuilding the rest of the
     * form. The switch listener is detached and the drop-down listener made inert first, and both
     * are restored at the end, so values set here publish nothing.
     */
    fun checkShutterSettings(
        exposureMode: SettingsDefinitions.ExposureMode?,
        cameraCapabilities: Capabilities,
        currentShutterSpeed: SettingsDefinitions.ShutterSpeed?
    ) {
        findViewById<SwitchMaterial>(R.id.swShutterPriority).setOnCheckedChangeListener(null)
        if (cameraCapabilities.shutterSpeedRange() != null && cameraCapabilities.shutterSpeedRange().isNotEmpty()) {
            findViewById<SwitchMaterial>(R.id.swShutterPriority).isChecked =
                exposureMode == SettingsDefinitions.ExposureMode.SHUTTER_PRIORITY

            // This do-nothing listener stands in for the publishing one while the list may be
            // rebuilt. The publishing listener is restored once the list is set.
            findViewById<TitledDropDownButton>(R.id.dropDownShutterPriority).setListener(titledDropDownListener = { null })
            val shutterspeeds =
                cameraCapabilities.shutterSpeedRange()
                    .map { shutterSpeedEnumToString(it) }

            // -1 means the current speed is unknown; otherwise this is the position the drop-down
            // shows now, and updatedIndex is where the camera's speed sits in the new list.
            val currentIndex = if(currentShutterSpeed == null) -1 else findViewById<TitledDropDownButton>(R.id.dropDownShutterPriority).let { it.getIndexOf(it.string) }
            val updatedIndex = if(currentShutterSpeed == null) 0 else shutterspeeds.indexOf(shutterSpeedEnumToString(currentShutterSpeed))
            // The list is reset only when the two positions differ. For example, no current speed
            // gives -1 against 0, so the list always resets to its first entry. If the drop-down
            // shows position 3 and the camera's speed also sits at 3 in the new list, nothing is
            // reset.
            if(currentIndex != updatedIndex)
                findViewById<TitledDropDownButton>(R.id.dropDownShutterPriority).setStrings(shutterspeeds, if (updatedIndex >= 0) updatedIndex else 0)

            findViewById<TitledDropDownButton>(R.id.dropDownShutterPriority).setListener(titledDropDownListener = { publishSettingsEvent() })
        } else {
            // No range was reported, so this falls back to the full list at 1/1600 with shutter
            // priority off.
            findViewById<TitledDropDownButton>(R.id.dropDownShutterPriority).setStrings(
                shutterSpeedMap.keys.toList(),
                shutterSpeedMap.keys.toList().indexOf(shutterSpeedEnumToString(SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_1600))
            )

            findViewById<SwitchMaterial>(R.id.swShutterPriority).isChecked = false
        }

        findViewById<TitledDropDownButton>(R.id.dropDownShutterPriority).isEnabled =
            findViewById<SwitchMaterial>(R.id.swShutterPriority).isChecked
        // Re-attached last, so the isChecked change above stays silent.
        findViewById<SwitchMaterial>(R.id.swShutterPriority).setOnCheckedChangeListener(
            shutterPriorityListener
        )
    }

    fun showDroneDisconnectedUI() {

            // Cleared so that the next connected event rebuilds the full form rather than only the
            // shutter controls.
            hasInitialized = false
            findViewById<ConstraintLayout>(R.id.drone_disconnected_content).visibility = View.VISIBLE
            findViewById<ScrollView>(R.id.drone_connected_content).visibility = View.GONE
    }

    /**
     * Reads each control's shown string and looks it up in the matching map. A string that is not
     * a key falls back to SUNNY, AUTO or 1/1600. The switch state and the selected speed are both
     * sent, whatever the switch says.
     */
    fun publishSettingsEvent() {
        djiBus.publish(SetCameraParametersEvent(
            whiteBalanceMap[findViewById<TitledDropDownButton>(R.id.whiteBalance).string] ?: SettingsDefinitions.WhiteBalancePreset.SUNNY,
            focusModeMap[findViewById<TitledDropDownButton>(R.id.focusMode).string] ?: SettingsDefinitions.FocusMode.AUTO,
            findViewById<SwitchMaterial>(R.id.swShutterPriority).isChecked,
            shutterSpeedMap[findViewById<TitledDropDownButton>(R.id.dropDownShutterPriority).string] ?: SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_1600
        ))
    }

    /**
     * Property initializers run before any constructor body, so this listener exists by the time
     * showDroneConnectedUI attaches it. A user toggle enables or disables the speed list to match,
     * then publishes the new state.
     */
    private val shutterPriorityListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            findViewById<TitledDropDownButton>(R.id.dropDownShutterPriority).isEnabled = isChecked

            publishSettingsEvent()
        }
}
