/*
 * Hosts a two-page pager of mission and camera settings, with a tab row that switches pages and
 * slides a selection marker. initViews inflates the layout, reads the cameraOnly attribute and
 * finds the pager. initialize must be called after that and before any tab click, because it
 * creates the adapter, binds the tab views and captures their colors. In camera-only mode the tab
 * row is hidden and the pager opens on page 1.
 */
package si.cynevia.pilot.missionSettings

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import si.cynevia.pilot.R
import si.cynevia.pilot.helpers.CustomViewPager

class MissionSettingsContainer: ConstraintLayout, View.OnClickListener {
    constructor(context: Context) : super(context) {
        initViews(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context, attrs)
    }

    companion object {
        private const val MISSION_SETTINGS_TAG = "missionSettings"
        private const val CAMERA_SETTINGS_TAG = "cameraSettings"
    }

    private lateinit var viewPager : CustomViewPager

    private lateinit var btnMission : TextView
    private lateinit var btnCamera : TextView
    private lateinit var selectedTab: TextView
    /**
     * Set from the cameraOnly XML attribute, and false when the view is built from code or the
     * attribute is absent.
     */
    private var cameraOnly = false

    /**
     * Both colors are captured in initialize from the buttons' starting text colors: mission as
     * selected and camera as default, so each button's initial look sets one color.
     */
    private lateinit var selectedColor: ColorStateList
    private lateinit var defColor: ColorStateList

    private fun initViews(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.viw_mission_settings_container, this)
        cameraOnly = false
        attrs?.let {
            val array = context.theme.obtainStyledAttributes(
                it,
                R.styleable.MissionSettingsContainer,
                0, 0
            )
            try {
                cameraOnly = array.getBoolean(R.styleable.MissionSettingsContainer_cameraOnly, false)
            } finally {
                array.recycle()
            }
        }

        viewPager = findViewById(R.id.viewPager)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_btnMission -> {
                selectedTab.animate().x(0F).setDuration(100)
                btnMission.setTextColor(selectedColor)
                btnCamera.setTextColor(defColor)
                selectMissionSettings()
            }
            R.id.tv_btnCamera -> {
                // Moves the marker to the camera button's width, e.g. x = 200 for a 200-pixel-wide
                // button.
                selectedTab.animate().x(btnCamera.width.toFloat()).setDuration(100)
                btnMission.setTextColor(defColor)
                btnCamera.setTextColor(selectedColor)
                selectCameraSettings()
            }
        }
    }

    fun initialize() {
        viewPager.adapter = MissionSettingsPageAdapter(onlyCamera = cameraOnly)

        btnMission = findViewById(R.id.tv_btnMission)
        btnCamera = findViewById(R.id.tv_btnCamera)
        selectedTab = findViewById(R.id.tv_selectedTab)

        btnMission.setOnClickListener(this)
        btnCamera.setOnClickListener(this)

        selectedColor = btnMission.textColors
        defColor = btnCamera.textColors

        if (cameraOnly) {
            val tabContainer = findViewById<FrameLayout>(R.id.tabContainer)
            tabContainer.visibility = View.INVISIBLE

            // Page 1 is the camera settings page, matching selectCameraSettings.
            viewPager.currentItem = 1
        }
    }

    /**
     * Looked up on every access rather than cached.
     */
    val missionSettingsView: MissionSettingsView
        get() {
            return findViewById(R.id.missionSettingsView)
        }

    val cameraSettingsView: CameraSettingsFragment
        get() {
            return findViewById(R.id.cameraSettingsView)
        }

    private fun selectMissionSettings() {
        viewPager.setCurrentItem(0, true)
    }

    private fun selectCameraSettings() {
        viewPager.setCurrentItem(1, true)
    }
}
