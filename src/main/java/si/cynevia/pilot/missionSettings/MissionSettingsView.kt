/*
 * Builds a mission-settings panel whose controls are chosen by mission type. setBasedOnState
 * clears the view, inflates one layout for the type and seeds each control from the shared
 * MissionSettingsParameters object. It also wires each control's callbacks to private handlers. A
 * "changed" handler writes the new value back into that object and publishes an event on the
 * injected MissionSettingsBus, while "began" and "ended" handlers only publish. Some handlers
 * cascade: overlap and altitude changes clamp the speed, a double grid forces the camera angle,
 * and the camera-trigger and flight-path controls disable each other. setBasedOnState must run
 * before any other public method, because they all read the parameters or the inflated views.
 */
package si.cynevia.pilot.missionSettings

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import javax.inject.Inject
import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus
import si.cynevia.pilot.bus.missionSettings.events.DomeAltitudeSettingsChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.DomeAngleSettingsChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingAltitudeBeganEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingAltitudeChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingAltitudeEndedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingAngleBetweenImagesBeganEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingAngleBetweenImagesChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingAngleBetweenImagesEndedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingFrontOverlapBeganEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingFrontOverlapChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingFrontOverlapEndedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingGridTypeChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingMaxSpeedBeganEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingMaxSpeedChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingMaxSpeedEndedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingNumOfLinesChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingPathAngleBeganEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingPathAngleChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingPathAngleEndedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingSideOverlapBeganEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingSideOverlapChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingSideOverlapEndedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingTriggerCameraChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingTriggerPathChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingTriggerPhotoChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.camera.SettingCameraAngleBeganEvent
import si.cynevia.pilot.bus.missionSettings.events.camera.SettingCameraAngleChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.camera.SettingCameraAngleEndedEvent
import si.cynevia.pilot.helpers.modulo
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionSettings.components.EditableAltitudeView
import si.cynevia.pilot.missionSettings.components.LineNumberView
import si.cynevia.pilot.missionSettings.components.TitledAltitudeView
import si.cynevia.pilot.missionSettings.components.TitledSeekBarView
import si.cynevia.pilot.missionSettings.components.TitledSegmentedControlView
import si.cynevia.pilot.missionSettings.components.TitledSpeedSeekBarView

/**
 * A ScrollView whose content is rebuilt from scratch on every setBasedOnState call, so a view
 * looked up in one build is not valid after the next.
 */
class MissionSettingsView : ScrollView {

    /**
     * Filled by initView during construction, so every handler below can publish as soon as a
     * control calls back.
     */
    @Inject
    lateinit var missionSettingsBus: MissionSettingsBus

    /**
     * Assigned only in setBasedOnState and mutated in place by every handler, so the caller's
     * object sees each change. Reading it earlier, for example through resetToInitialValues or
     * overrideFlightSpeed, throws UninitializedPropertyAccessException.
     */
    lateinit var missionSettingsParameters: MissionSettingsParameters
    /**
     * Null until the first completed setBasedOnState. resetToInitialValues reads it to choose the
     * default camera angle and to decide whether to rebuild.
     */
    var currentMissionType : MissionType? = null

    /**
     * All three constructors funnel into initView, so injection and the background colour apply
     * whether the view is built in code or inflated from XML.
     */
    constructor(context: Context) : super(context) { initView(context) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView(context) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initView(context) }

    private fun initView(ctx: Context){
        // Depends on PilotApplication.instance and its mainComponent already existing when the
        // view is constructed.
        PilotApplication.instance.mainComponent.inject(this@MissionSettingsView)

        this.setBackgroundColor(ContextCompat.getColor(ctx, R.color.defaultGray))
    }

    /**
     * Rebuilds the whole panel for one mission type from the given parameters, and keeps that
     * parameters object for all later handlers.
     */
    fun setBasedOnState(missionType: MissionType, missionSettingsParameters: MissionSettingsParameters){

        // Stored before the context check, so even an early return leaves the new parameters in
        // place, without rebuilding the UI or updating currentMissionType.
        this.missionSettingsParameters = missionSettingsParameters

        val ctx = context ?: return

        // inflate appends to this view, so without clearing, a second call would stack two layouts
        // and later findViewById lookups could match controls from the old one.
        this.removeAllViews()

        when (missionType) {
            MissionType.GRID -> setGridMissionUI(ctx)
            MissionType.POLYGON -> setPolygonMissionUI(ctx)
            MissionType.ROAD -> setRoadMissionUI(ctx)
            MissionType.CIRCLE -> setCircleMissionUI(ctx)
            MissionType.DOME -> setDomeMissionUI(ctx)
            MissionType.OLYMPIC -> setOlympicMissionUI(ctx)
        }
        // Set only after the layout is built, so it always names the type whose controls are
        // currently shown.
        currentMissionType = missionType
    }

    /**
     * Writes default values into the shared parameters and, if a mission type has been shown,
     * rebuilds the panel so the controls display them. This method itself publishes nothing on the
     * bus.
     */
    fun resetToInitialValues(){
        missionSettingsParameters.structureRotationAngle = 0.0
        missionSettingsParameters.pathAngle = 0.0
        missionSettingsParameters.frontOverlap = 0.7
        missionSettingsParameters.sideOverlap = 0.7
        missionSettingsParameters.maxSpeed =  5.0
        // Olympic missions default to 60 and all others to 90. For example, after showing an
        // OLYMPIC mission a reset stores 60.
        missionSettingsParameters.cameraAngle = if(currentMissionType == MissionType.OLYMPIC) 60 else 90
        missionSettingsParameters.altitude = 60.0
        missionSettingsParameters.numOfLines = 4
        missionSettingsParameters.angleBetweenImages = 10F
        missionSettingsParameters.doubleGrid = false
        missionSettingsParameters.curvedMode = false
        // stopAndGo, the dome altitudes A/B/C and the dome camera angles A/B/C are not touched
        // here and keep their current values.
        missionSettingsParameters.timeMode = false

        // The rebuild re-runs the type's setup. For DOME, that overwrites the angleBetweenImages
        // of 10 set above with 20.
        currentMissionType?.let{
            setBasedOnState(it, missionSettingsParameters)
        }
    }

    /**
     * Enables or disables the controls of the currently inflated layout.
     */
    fun setViewsEnabled(enabled: Boolean) {
        // Assumes the only child is the inflated layout's root and that it is a ConstraintLayout.
        // Before the first setBasedOnState there is no child, and the cast throws.
        val frameLayout = getChildAt(0) as ConstraintLayout
        val count = frameLayout.childCount
        if (count > 0) {
            for (i in 0 until count) {
                // Only direct children of the root change state; controls nested deeper inside
                // them are not visited here.
                frameLayout.getChildAt(i).isEnabled = enabled
            }
        }
    }

    /**
     * Grid layout: path angle, both overlaps, speed, camera angle, altitude and four two-way
     * switches, followed by the mutual lock between camera trigger and path mode.
     */
    private fun setGridMissionUI(ctx: Context){
        inflate(ctx, R.layout.view_mission_settings_grid, this)

        // The seek bar works in whole degrees, so a stored 12.8 shows as 12. Moving the bar stores
        // the integer back as a Double.
        findViewById<TitledSeekBarView>(R.id.container_pathAngle).initialize(
            missionSettingsParameters.pathAngle.toInt(),
            { p -> onPathAngleChanged(p.toDouble()) },
            {  onPathAngleBegan() },
            { p -> onPathAngleEnded(p.toDouble()) }
        )
        // Overlap is stored as a fraction but shown as a percentage. A stored 0.7 shows as 70, and
        // moving the bar to 65 stores 0.65.
        findViewById<TitledSeekBarView>(R.id.container_frontOverlap).initialize(
            (missionSettingsParameters.frontOverlap*100).toInt(),
            { p -> onFrontOverlapChanged(p / 100.0) },
            { onFrontOverlapBegan() },
            { p -> onFrontOverlapEnded(p / 100.0) }
        )
        findViewById<TitledSeekBarView>(R.id.container_sideOverlap).initialize(
            (missionSettingsParameters.sideOverlap*100).toInt(),
            { p -> onSideOverlapChanged(p/100.0) },
            { onSideOverlapBegan() },
            { p -> onSideOverlapEnded(p/100.0) }
        )
        // Speed is passed as a Double without scaling. Its maximum can later be lowered by
        // overrideFlightSpeed.
        findViewById<TitledSpeedSeekBarView>(R.id.container_maxSpeed).initialize(
            missionSettingsParameters.maxSpeed,
            { p -> onMaxSpeedChanged(p) },
            { onMaxSpeedBegan() },
            { p -> onMaxSpeedEnded(p) }
        )
        // The camera angle is already an Int, so it goes to the bar and back without conversion.
        findViewById<TitledSeekBarView>(R.id.container_cameraAngle).initialize(
            missionSettingsParameters.cameraAngle,
            { p -> onCameraAngleChanged(p) },
            { onCameraAngleBegan() },
            { p -> onCameraAngleEnded(p) }
        )
        findViewById<TitledAltitudeView>(R.id.container_altitude).initialize(
            missionSettingsParameters.altitude,
            { p -> onAltitudeChanged(p) },
            { onAltitudeBegan() },
            { p -> onAltitudeEnded(p) }
        )
        // Each segmented control maps its boolean to index 1 for true and 0 for false. Here index
        // 1 means a double grid.
        findViewById<TitledSegmentedControlView>(R.id.container_grid_type).initialize(
            if (missionSettingsParameters.doubleGrid) 1 else 0,
            { index -> onGridTypeChanged(index)}
        )

        findViewById<TitledSegmentedControlView>(R.id.container_trigger_camera).initialize(
            if (missionSettingsParameters.stopAndGo) 1 else 0,
            { index -> onTriggerCameraChanged(index)}
        )
        findViewById<TitledSegmentedControlView>(R.id.container_flight_path_mode).initialize(
            if (missionSettingsParameters.curvedMode) 1 else 0,
            { index -> onTriggerPhatChanged(index)}
        )
        findViewById<TitledSegmentedControlView>(R.id.container_shoot_photo_mode).initialize(
            if (missionSettingsParameters.timeMode) 1 else 0,
            { index -> onTriggerPhotoChanged(index)}
        )

        // Must come after the segmented controls are initialized, since it looks them up in the
        // freshly inflated layout and overrides their enabled state.
        setButtons()
    }

    /**
     * Polygon layout: wired exactly like the grid layout, with the same ids and the same handlers.
     */
    private fun setPolygonMissionUI(ctx: Context){
        inflate(ctx, R.layout.view_mission_settings_polygon, this)

        findViewById<TitledSeekBarView>(R.id.container_pathAngle).initialize(
            missionSettingsParameters.pathAngle.toInt(),
            { p -> onPathAngleChanged(p.toDouble()) },
            {  onPathAngleBegan() },
            { p -> onPathAngleEnded(p.toDouble()) }
        )


        findViewById<TitledSeekBarView>(R.id.container_frontOverlap).initialize(
            (missionSettingsParameters.frontOverlap*100).toInt(),
            { p -> onFrontOverlapChanged(p / 100.0) },
            { onFrontOverlapBegan() },
            { p -> onFrontOverlapEnded(p / 100.0) }
        )
        findViewById<TitledSeekBarView>(R.id.container_sideOverlap).initialize(
            (missionSettingsParameters.sideOverlap*100).toInt(),
            { p -> onSideOverlapChanged(p/100.0) },
            { onSideOverlapBegan() },
            { p -> onSideOverlapEnded(p/100.0) }
        )
        findViewById<TitledSpeedSeekBarView>(R.id.container_maxSpeed).initialize(
            missionSettingsParameters.maxSpeed,
            { p -> onMaxSpeedChanged(p) },
            { onMaxSpeedBegan() },
            { p -> onMaxSpeedEnded(p) }
        )
        findViewById<TitledSeekBarView>(R.id.container_cameraAngle).initialize(
            missionSettingsParameters.cameraAngle,
            { p -> onCameraAngleChanged(p) },
            { onCameraAngleBegan() },
            { p -> onCameraAngleEnded(p) }
        )
        findViewById<TitledAltitudeView>(R.id.container_altitude).initialize(
            missionSettingsParameters.altitude,
            { p -> onAltitudeChanged(p) },
            { onAltitudeBegan() },
            { p -> onAltitudeEnded(p) }
        )
        findViewById<TitledSegmentedControlView>(R.id.container_grid_type).initialize(
            if (missionSettingsParameters.doubleGrid) 1 else 0,
            { index -> onGridTypeChanged(index)}
        )

        findViewById<TitledSegmentedControlView>(R.id.container_trigger_camera).initialize(
            if (missionSettingsParameters.stopAndGo) 1 else 0,
            { index -> onTriggerCameraChanged(index)}
        )
        findViewById<TitledSegmentedControlView>(R.id.container_flight_path_mode).initialize(
            if (missionSettingsParameters.curvedMode) 1 else 0,
            { index -> onTriggerPhatChanged(index)}
        )
        findViewById<TitledSegmentedControlView>(R.id.container_shoot_photo_mode).initialize(
            if (missionSettingsParameters.timeMode) 1 else 0,
            { index -> onTriggerPhotoChanged(index)}
        )

        setButtons()
    }

    /**
     * Road layout: a line-count control replaces the path angle, and there is no grid-type switch.
     * The camera-trigger and path-mode lock is still applied at the end.
     */
    private fun setRoadMissionUI(ctx: Context) {
        inflate(ctx, R.layout.view_mission_settings_road, this)

        // The line-count control takes only a change callback, so no began or ended events exist
        // for this setting.
        findViewById<LineNumberView>(R.id.lineNumberView).initialize(
            missionSettingsParameters.numOfLines,
            { p -> onNumOfLinesChanged(p) }
        )

        findViewById<TitledSeekBarView>(R.id.container_frontOverlap).initialize(
            (missionSettingsParameters.frontOverlap*100).toInt(),
            { p -> onFrontOverlapChanged(p / 100.0) },
            { onFrontOverlapBegan() },
            { p -> onFrontOverlapEnded(p / 100.0) }
        )
        findViewById<TitledSeekBarView>(R.id.container_sideOverlap).initialize(
            (missionSettingsParameters.sideOverlap*100).toInt(),
            { p -> onSideOverlapChanged(p/100.0) },
            { onSideOverlapBegan() },
            { p -> onSideOverlapEnded(p/100.0) }
        )
        findViewById<TitledSpeedSeekBarView>(R.id.container_maxSpeed).initialize(
            missionSettingsParameters.maxSpeed,
            { p -> onMaxSpeedChanged(p) },
            { onMaxSpeedBegan() },
            { p -> onMaxSpeedEnded(p) }
        )
        findViewById<TitledSeekBarView>(R.id.container_cameraAngle).initialize(
            missionSettingsParameters.cameraAngle,
            { p -> onCameraAngleChanged(p) },
            { onCameraAngleBegan() },
            { p -> onCameraAngleEnded(p) }
        )
        findViewById<TitledAltitudeView>(R.id.container_altitude).initialize(
            missionSettingsParameters.altitude,
            { p -> onAltitudeChanged(p) },
            { onAltitudeBegan() },
            { p -> onAltitudeEnded(p) }
        )

        findViewById<TitledSegmentedControlView>(R.id.container_trigger_camera).initialize(
            if (missionSettingsParameters.stopAndGo) 1 else 0,
            { index -> onTriggerCameraChanged(index)}
        )
        findViewById<TitledSegmentedControlView>(R.id.container_flight_path_mode).initialize(
            if (missionSettingsParameters.curvedMode) 1 else 0,
            { index -> onTriggerPhatChanged(index)}
        )
        findViewById<TitledSegmentedControlView>(R.id.container_shoot_photo_mode).initialize(
            if (missionSettingsParameters.timeMode) 1 else 0,
            { index -> onTriggerPhotoChanged(index)}
        )

        setButtons()
    }

    /**
     * Circle layout: path angle, angle between images, speed, camera angle and altitude. It wires
     * no segmented controls and does not call setButtons.
     */
    private fun setCircleMissionUI(ctx: Context) {
        inflate(ctx, R.layout.view_mission_settings_circle, this)

        findViewById<TitledSeekBarView>(R.id.container_pathAngle).initialize(
            missionSettingsParameters.pathAngle.toInt(),
            { p -> onPathAngleChanged(p.toDouble()) },
            {  onPathAngleBegan() },
            { p -> onPathAngleEnded(p.toDouble()) }
        )
        // The Float angle is truncated for the bar, so 10.0 shows as 10. Bar values are converted
        // back to Float when stored.
        findViewById<TitledSeekBarView>(R.id.container_angleBetweenImages).initialize(
            missionSettingsParameters.angleBetweenImages.toInt(),
            { p -> onAngleBetweenImagesChanged(p.toFloat()) },
            {  onAngleBetweenImagesBegan() },
            { p -> onAngleBetweenImagesEnded(p.toFloat()) }
        )

        findViewById<TitledSpeedSeekBarView>(R.id.container_maxSpeed).initialize(
            missionSettingsParameters.maxSpeed,
            { p -> onMaxSpeedChanged(p) },
            { onMaxSpeedBegan() },
            { p -> onMaxSpeedEnded(p) }
        )
        findViewById<TitledSeekBarView>(R.id.container_cameraAngle).initialize(
            missionSettingsParameters.cameraAngle,
            { p -> onCameraAngleChanged(p) },
            { onCameraAngleBegan() },
            { p -> onCameraAngleEnded(p) }
        )
        findViewById<TitledAltitudeView>(R.id.container_altitude).initialize(
            missionSettingsParameters.altitude,
            { p -> onAltitudeChanged(p) },
            { onAltitudeBegan() },
            { p -> onAltitudeEnded(p) }
        )
    }

    /**
     * Dome layout: three editable altitudes, three ordered camera angles and a speed bar, each
     * feeding dome-specific combined events instead of single-value ones.
     */
    private fun setDomeMissionUI(ctx: Context) {
        // Runs on every dome build, including a rebuild from resetToInitialValues, so a dome
        // mission always starts with 20 here.
        missionSettingsParameters.angleBetweenImages = 20F
        inflate(ctx, R.layout.view_mission_settings_dome, this)

        // 5 and 200 are passed ahead of the current value. The stored Double altitude is truncated
        // to an Int for the control.
        findViewById<EditableAltitudeView>(R.id.container_flying_height_a).initialize(
            5,
            200,
            missionSettingsParameters.altitudeA.toInt(),
            { p ->
                missionSettingsParameters.altitudeA = p.toDouble()
                // Publishes all three altitudes together from the parameters, so the field must be
                // written first, as it is on the line above.
                onDomeAltitudeSettingsChanged()
            }
        )
        findViewById<EditableAltitudeView>(R.id.container_flying_height_b).initialize(
            5,
            200,
            missionSettingsParameters.altitudeB.toInt(),
            { p->
                missionSettingsParameters.altitudeB = p.toDouble()
                onDomeAltitudeSettingsChanged()
            }
        )
        findViewById<EditableAltitudeView>(R.id.container_flying_height_c).initialize(
            5,
            200,
            missionSettingsParameters.altitudeC.toInt(),
            { p ->
                missionSettingsParameters.altitudeC = p.toDouble()
                onDomeAltitudeSettingsChanged()
            }
        )
        // Camera angles must stay ordered A > B > C; out-of-order values are reverted
        val cameraAngleSeekBarA = findViewById<TitledSeekBarView>(R.id.container_camera_angle_a)
        // All three bars are looked up before any is initialized, because each bar's callback
        // compares against the other bars' current values.
        val cameraAngleSeekBarB = findViewById<TitledSeekBarView>(R.id.container_camera_angle_b)
        val cameraAngleSeekBarC = findViewById<TitledSeekBarView>(R.id.container_camera_angle_c)
        // The began and ended callbacks are empty for these bars, so dome angle changes reach the
        // bus only as a DomeAngleSettingsChangedEvent.
        cameraAngleSeekBarA.initialize(
            missionSettingsParameters.cameraAngleA,
            { p ->
                if (p > cameraAngleSeekBarB.value) {
                    missionSettingsParameters.cameraAngleA = p
                    onDomeCameraSettingsChanged()
                } else {
                    cameraAngleSeekBarA.setValue(missionSettingsParameters.cameraAngleA)
                }
            },
            { },
            { }
        )
        cameraAngleSeekBarB.initialize(
            missionSettingsParameters.cameraAngleB,
            { p ->
                if (p < cameraAngleSeekBarA.value && p > cameraAngleSeekBarC.value) {
                    missionSettingsParameters.cameraAngleB = p
                    onDomeCameraSettingsChanged()
                } else {
                    cameraAngleSeekBarB.setValue(missionSettingsParameters.cameraAngleB)
                }
            },
            { },
            { }
        )
        cameraAngleSeekBarC.initialize(
            missionSettingsParameters.cameraAngleC,
            { p ->
                if (p < cameraAngleSeekBarB.value) {
                    missionSettingsParameters.cameraAngleC = p
                    onDomeCameraSettingsChanged()
                } else {
                    cameraAngleSeekBarC.setValue(missionSettingsParameters.cameraAngleC)
                }
            },
            { },
            { }
        )
        // Speed here uses the same handlers as the other mission types, so the dome speed also
        // arrives as single-value speed events.
        findViewById<TitledSpeedSeekBarView>(R.id.container_maxSpeed).initialize(
            missionSettingsParameters.maxSpeed,
            { p -> onMaxSpeedChanged(p) },
            { onMaxSpeedBegan() },
            { p -> onMaxSpeedEnded(p) }
        )
    }

    /**
     * Olympic layout: only altitude and camera angle. Its reset default camera angle of 60 comes
     * from resetToInitialValues.
     */
    private fun setOlympicMissionUI(ctx: Context) {
        inflate(ctx, R.layout.view_mission_settings_olympic, this)

        findViewById<TitledAltitudeView>(R.id.container_altitude).initialize(
            missionSettingsParameters.altitude,
            { p -> onAltitudeChanged(p) },
            { onAltitudeBegan() },
            { p -> onAltitudeEnded(p) }
        )

        findViewById<TitledSeekBarView>(R.id.container_cameraAngle).initialize(
            missionSettingsParameters.cameraAngle,
            { p -> onCameraAngleChanged(p) },
            { onCameraAngleBegan() },
            { p -> onCameraAngleEnded(p) }
        )
    }

    /**
     * stopAndGo true disables the flight-path-mode control, and curvedMode true disables the
     * camera-trigger control. If both are true, both controls start disabled.
     */
    private fun setButtons(){
        overrideTriggerCamera(!missionSettingsParameters.stopAndGo)
        overrideFlightPathMode(!missionSettingsParameters.curvedMode)
    }

    /**
     * Moves only the camera angle bar and truncates the value, so 74.9 becomes 74. It does not
     * write the parameters itself.
     */
    fun overrideCameraAngle(cameraAngle: Double){
        findViewById<TitledSeekBarView>(R.id.container_cameraAngle).setValue(cameraAngle.toInt())
    }
    /**
     * Updates only the three dome altitude controls, truncating each value to an Int. It neither
     * writes the parameters nor publishes anything itself.
     */
    fun overrideDomeAltitudes(altitudeA: Double, altitudeB: Double, altitudeC: Double) {
        findViewById<EditableAltitudeView>(R.id.container_flying_height_a).setValue(altitudeA.toInt())
        findViewById<EditableAltitudeView>(R.id.container_flying_height_b).setValue(altitudeB.toInt())
        findViewById<EditableAltitudeView>(R.id.container_flying_height_c).setValue(altitudeC.toInt())
    }

    // The camera trigger setting locks the flight path mode control and vice versa
    fun overrideTriggerCamera(isEnabled: Boolean) {
        // The flag enables the path-mode control. onTriggerCameraChanged passes index == 0, so
        // choosing index 1 (stop-and-go) disables it.
        findViewById<TitledSegmentedControlView>(R.id.container_flight_path_mode).isEnabled = isEnabled
    }

    /**
     * Mirror of overrideTriggerCamera: the flag enables the camera-trigger control, and choosing
     * curved mode (index 1) disables it.
     */
    fun overrideFlightPathMode(isEnabled: Boolean){
        findViewById<TitledSegmentedControlView>(R.id.container_trigger_camera).isEnabled = isEnabled
    }

    /**
     * Caps the stored speed at maxAllowedSpeed and lowers the bar's maximum to match. For example,
     * a speed of 8.0 with an allowed 6.2 is stored as 6.2.
     */
    fun overrideFlightSpeed() {
        val maxSpeed = missionSettingsParameters.maxAllowedSpeed
        // Only lowers the speed, never raises it. The clamp publishes no
        // SettingMaxSpeedChangedEvent, so bus listeners learn of it only from the parameters
        // object.
        if(missionSettingsParameters.maxSpeed > maxSpeed){
            missionSettingsParameters.maxSpeed = maxSpeed
        }

        findViewById<TitledSpeedSeekBarView>(R.id.container_maxSpeed).setMaxValue(maxSpeed)
    }

    /**
     * Adds to the stored rotation without wrapping, so 350 plus 20 gives 370. No event is
     * published.
     */
    fun updateStructureRotation(angle: Int) {
        missionSettingsParameters.structureRotationAngle += angle
    }

    /**
     * Writes only the parameter. No control and no event reflects the reset.
     */
    fun resetStructureRotation() {
        missionSettingsParameters.structureRotationAngle = 0.0
    }

    /**
     * Moves the path angle bar by the given degrees, wrapped with modulo 360. A stored 350.0 plus
     * 20 becomes 370 and is set as 10, while 12.7 plus 5 is truncated to 17. The safe call skips
     * layouts without a path angle bar. The parameters are not written here directly.
     */
    fun addRotationToPathRotation(angle: Int){
        findViewById<TitledSeekBarView>(R.id.container_pathAngle)?.setValue(
            modulo((missionSettingsParameters.pathAngle + angle).toInt(), 360)
        )
    }

    /**
     * Stores the new line count and then publishes it. It is used only by the road layout.
     */
    private fun onNumOfLinesChanged(numOfLines: Int){
        missionSettingsParameters.numOfLines = numOfLines
        missionSettingsBus.publish(
            SettingNumOfLinesChangedEvent(
                numOfLines
            )
        )
    }

    /**
     * Began handlers carry no value; they only mark the start of a drag for bus listeners.
     */
    private fun onPathAngleBegan(){
        missionSettingsBus.publish(SettingPathAngleBeganEvent())
    }
    /**
     * Changed handlers run for each value reported during a drag. They are the only path that
     * writes the parameters, and ended handlers just repeat the final value on the bus.
     */
    private fun onPathAngleChanged(pathAngle: Double) {
        missionSettingsParameters.pathAngle = pathAngle
        missionSettingsBus.publish(
            SettingPathAngleChangedEvent(
                pathAngle
            )
        )
    }
    private fun onPathAngleEnded(pathAngle: Double) {
        missionSettingsBus.publish(
            SettingPathAngleEndedEvent(
                pathAngle
            )
        )
    }

    private fun onAngleBetweenImagesBegan(){
        missionSettingsBus.publish(SettingAngleBetweenImagesBeganEvent())
    }
    /**
     * Stores the angle before publishing, so listeners reading the parameters see the new value.
     */
    private fun onAngleBetweenImagesChanged(angle: Float){
        missionSettingsParameters.angleBetweenImages = angle
        missionSettingsBus.publish(
            SettingAngleBetweenImagesChangedEvent(
                angle
            )
        )
    }
    private fun onAngleBetweenImagesEnded(angle: Float){
        missionSettingsBus.publish(
            SettingAngleBetweenImagesEndedEvent(
                angle
            )
        )
    }

    private fun onFrontOverlapBegan(){
        missionSettingsBus.publish(SettingFrontOverlapBeganEvent())
    }

    /**
     * After publishing, the speed cap is recomputed. Subscribers therefore see the overlap event
     * before any speed clamp.
     */
    private fun onFrontOverlapChanged(frontOverlap: Double) {
        missionSettingsParameters.frontOverlap = frontOverlap
        missionSettingsBus.publish(
            SettingFrontOverlapChangedEvent(
                frontOverlap
            )
        )
        overrideFlightSpeed()
    }
    private fun onFrontOverlapEnded(frontOverlap: Double) {
        missionSettingsBus.publish(
            SettingFrontOverlapEndedEvent(
                frontOverlap
            )
        )
    }

    private fun onSideOverlapBegan(){
        missionSettingsBus.publish(
            SettingSideOverlapBeganEvent()
        )
    }
    /**
     * Unlike front overlap, a side overlap change does not re-run the speed cap.
     */
    private fun onSideOverlapChanged(sideOverlap: Double) {
        missionSettingsParameters.sideOverlap = sideOverlap
        missionSettingsBus.publish(
            SettingSideOverlapChangedEvent(
                sideOverlap
            )
        )
    }
    private fun onSideOverlapEnded(sideOverlap: Double) {
        missionSettingsBus.publish(
            SettingSideOverlapEndedEvent(
                sideOverlap
            )
        )
    }

    private fun onMaxSpeedBegan() {
        missionSettingsBus.publish(SettingMaxSpeedBeganEvent())
    }
    /**
     * Stores and publishes the speed. The log line fires for every mission type, not only road
     * missions.
     */
    private fun onMaxSpeedChanged(maxSpeed: Double) {
        missionSettingsParameters.maxSpeed = maxSpeed
        Log.d("Road mission ch speed: ", maxSpeed.toString())
        missionSettingsBus.publish(
            SettingMaxSpeedChangedEvent(
                maxSpeed
            )
        )
    }
    private fun onMaxSpeedEnded(maxSpeed: Double) {
        missionSettingsBus.publish(
            SettingMaxSpeedEndedEvent(
                maxSpeed
            )
        )
    }

    private fun onCameraAngleBegan() {
        missionSettingsBus.publish(SettingCameraAngleBeganEvent())
    }

    /**
     * Stores the whole-degree angle used by the single camera angle bar.
     */
    private fun onCameraAngleChanged(cameraAngle: Int) {
        missionSettingsParameters.cameraAngle = cameraAngle
        missionSettingsBus.publish(
            SettingCameraAngleChangedEvent(
                cameraAngle
            )
        )
    }
    private fun onCameraAngleEnded(cameraAngle: Int) {
        missionSettingsBus.publish(
            SettingCameraAngleEndedEvent(
                cameraAngle
            )
        )
    }

    /**
     * Reads all three angles from the parameters, so callers must store the changed angle before
     * calling it, as the dome bar callbacks do.
     */
    internal fun onDomeCameraSettingsChanged() {
        missionSettingsBus.publish(
            DomeAngleSettingsChangedEvent(
                missionSettingsParameters.cameraAngleA,
                missionSettingsParameters.cameraAngleB,
                missionSettingsParameters.cameraAngleC
            )
        )
    }

    /**
     * Sends the three dome altitudes together in one event, each read from the parameters after
     * the caller has stored its change.
     */
    private fun onDomeAltitudeSettingsChanged() {
        missionSettingsBus.publish(
            DomeAltitudeSettingsChangedEvent(
                missionSettingsParameters.altitudeA,
                missionSettingsParameters.altitudeB,
                missionSettingsParameters.altitudeC
            )
        )
    }

    private fun onAltitudeBegan() {
        missionSettingsBus.publish(SettingAltitudeBeganEvent())
    }

    /**
     * Like front overlap, an altitude change re-runs the speed cap after the altitude event is
     * published.
     */
    private fun onAltitudeChanged(altitude: Double) {
        missionSettingsParameters.altitude = altitude
        missionSettingsBus.publish(
            SettingAltitudeChangedEvent(
                altitude
            )
        )
        overrideFlightSpeed()
    }
    private fun onAltitudeEnded(altitude: Double) {
        missionSettingsBus.publish(
            SettingAltitudeEndedEvent(
                altitude
            )
        )
    }

    /**
     * Index 1 switches on the double grid and forces the camera angle to 75: it stores it, moves
     * the bar and publishes the angle before the grid-type event. Switching back to 0 leaves the
     * angle at 75.
     */
    private fun onGridTypeChanged(index: Int) {
        missionSettingsParameters.doubleGrid = index == 1
        if( index == 1){
            missionSettingsParameters.cameraAngle = 75
            overrideCameraAngle(75.0)
            missionSettingsBus.publish(
                SettingCameraAngleChangedEvent(75)
            )
        }

        missionSettingsBus.publish(
            SettingGridTypeChangedEvent(index == 1)
        )
    }

    /**
     * Index 1 enables stop-and-go and disables the flight-path-mode control. Index 0 re-enables
     * it.
     */
    private fun onTriggerCameraChanged(index: Int) {
        missionSettingsParameters.stopAndGo = index == 1
        overrideTriggerCamera(index == 0)
        missionSettingsBus.publish(
            SettingTriggerCameraChangedEvent(index == 1)
        )
    }

    /**
     * Index 1 enables curved mode and disables the camera-trigger control, the mirror of
     * onTriggerCameraChanged.
     */
    private fun onTriggerPhatChanged(index: Int) {
        missionSettingsParameters.curvedMode = index == 1
        overrideFlightPathMode(index == 0)
        missionSettingsBus.publish(
            SettingTriggerPathChangedEvent(index == 1)
        )
    }

    /**
     * Index 1 turns on time mode. This switch locks no other control.
     */
    private fun onTriggerPhotoChanged(index: Int) {
        missionSettingsParameters.timeMode = index == 1
        missionSettingsBus.publish(
            SettingTriggerPhotoChangedEvent(index == 1)
        )
    }
}
