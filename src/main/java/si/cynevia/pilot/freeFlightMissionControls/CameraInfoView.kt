/*
 * Custom ConstraintLayout that shows five camera readouts as text: ISO, shutter speed, aperture,
 * white balance and capacity. Both constructors inflate the layout into this view and reset every
 * field to "N/A". Callers then push DJI SDK enum values through the setters, which build display
 * text by stripping name prefixes and replacing underscore markers.
 */
package si.cynevia.pilot.freeFlightMissionControls

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import dji.common.camera.SettingsDefinitions
import dji.common.camera.SettingsDefinitions.Aperture
import dji.common.camera.SettingsDefinitions.ISO
import dji.common.camera.SettingsDefinitions.ShutterSpeed
import kotlinx.android.synthetic.main.view_camera_info.view.*
import si.cynevia.pilot.R

class CameraInfoView : ConstraintLayout {
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.view_camera_info, this)
        setDefaultUI()
    }

    /**
     * Helper method for enum value to string conversion
     */
    private fun shutterSpeedEnumToString(shutterSpeed: ShutterSpeed): String {
        // "_DOT_" must be replaced before the plain "_" pass, or the dot marker would turn into
        // slashes; a name like SHUTTER_SPEED_1_8000 becomes "1/8000".
        return shutterSpeed.name.replace("SHUTTER_SPEED_", "").replace("_DOT_", ".")
            .replace("_", "/")
    }

    /**
     * Set UI to initial values, while no values are available
     */
    fun setDefaultUI() {
        // Used at start-up and can be called again to blank all readouts when no camera data is
        // available.
        tv_iso.text = "N/A"
        tv_shutter.text = "N/A"
        tv_aperture.text = "N/A"
        tv_whiteBalance.text = "N/A"
        tv_capacity.text = "N/A"
    }

    fun setIso(iso: ISO) {
        tv_iso.text = iso.name.replace("ISO_", "")
    }

    fun setShutterSpeed(shutterSpeed: ShutterSpeed) {
        tv_shutter.text = shutterSpeedEnumToString(shutterSpeed)
    }

    fun setAperture(aperture: Aperture) {
        // Same ordering as for shutter speed: the prefix goes first, then "_DOT_" becomes a
        // decimal point.
        tv_aperture.text = aperture.name.replace("F_", "").replace("_DOT_", ".")
    }

    fun setWhiteBalance(whiteBalance: SettingsDefinitions.WhiteBalancePreset) {
        tv_whiteBalance.text = whiteBalance.name.replace("_", " ")
    }

    fun setCapacity(capacity: Long) {
        // Shown as the raw number with no unit or formatting.
        tv_capacity.text = capacity.toString()
    }
}
