/*
 * A settings screen fragment that lets the user choose measurement units, turn collision avoidance
 * on or off, pick a map style, toggle offline maps and delete stored offline map regions. Four
 * selector rows each reveal one of four option panels, and exactly one panel is visible after any
 * row tap. Each option tap first writes the value to the injected AppSettings, then moves the
 * tinted dot marker and rewrites that row's summary label. Injection and dot tinting happen in
 * onCreate, so both are ready before onViewCreated attaches listeners and restores saved choices
 * into the views.
 */
package si.cynevia.pilot.activities.navigation.screens.appSettings

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion

import java.util.Locale

import javax.inject.Inject

import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.activities.navigation.NavigationActivity
import si.cynevia.pilot.bus.dji.DjiBus
import si.cynevia.pilot.bus.dji.events.aircraft.DjiSetCollisionAvoidanceEnabled
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.helpers.AppSettings.MAP_TYPE
import si.cynevia.pilot.helpers.UnitConverter.UNIT_TYPE
import si.cynevia.pilot.helpers.UnitConverter.UNIT_TYPE.IMPERIAL
import si.cynevia.pilot.helpers.UnitConverter.UNIT_TYPE.METRIC

class AppSettingsScreen: Fragment() {

    /**
     * Filled by the Dagger-style injection in onCreate. Reading this or djiBus before that call
     * throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var appSettings: AppSettings
    @Inject lateinit var djiBus: DjiBus
    /**
     * One drawable instance is shared by every option list and is moved to whichever TextView is
     * currently selected. It is tinted once in onCreate and never rebuilt.
     */
    lateinit var selectedDot: Drawable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before anything touches appSettings or djiBus. That includes the listeners and
        // restore steps in onViewCreated.
        PilotApplication.instance.mainComponent.inject(this)

        // The non-null assertion turns a null drawable into a NullPointerException during creation
        // instead of a later failure when an option is drawn.
        selectedDot = ContextCompat.getDrawable(requireContext(), R.drawable.preflight_view_dot)!!
        // SRC_IN keeps the dot's shape from its alpha but replaces all its colour with
        // mapbox_blue.
        selectedDot.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(requireContext(), R.color.mapbox_blue), PorterDuff.Mode.SRC_IN)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.screen_app_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The units panel is the one shown each time the view is created, whichever panel was open
        // before.
        showUnitsSection()

        // The cast assumes the host is NavigationActivity. Any other host makes this tap throw
        // ClassCastException.
        requireView().findViewById<ImageButton>(R.id.ib_home).setOnClickListener {
            (activity as NavigationActivity).onBackPressed()
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_units).setOnClickListener { showUnitsSection() }
        // The new unit is stored before the view update, so the saved value and the marker agree
        // even if the redraw fails.
        requireView().findViewById<TextView>(R.id.tv_metric).setOnClickListener {
            appSettings.unitType = METRIC
            setSelectedUnitOptionView(requireView().findViewById(R.id.tv_metric), listOf(requireView().findViewById(R.id.tv_imperial)), METRIC)
        }
        requireView().findViewById<TextView>(R.id.tv_imperial).setOnClickListener {
            appSettings.unitType = IMPERIAL
            setSelectedUnitOptionView(requireView().findViewById(R.id.tv_imperial), listOf(requireView().findViewById(R.id.tv_metric)), IMPERIAL)
        }
        // Restores the saved unit into the views without writing it back. The when is exhaustive
        // over the two UNIT_TYPE values.
        when(appSettings.unitType) {
            METRIC -> setSelectedUnitOptionView(requireView().findViewById(R.id.tv_metric), listOf(requireView().findViewById(R.id.tv_imperial)), METRIC)
            IMPERIAL -> setSelectedUnitOptionView(requireView().findViewById(R.id.tv_imperial), listOf(requireView().findViewById(R.id.tv_metric)), IMPERIAL)
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_collision).setOnClickListener { showCollisionSection() }
        // Order: store the flag, redraw the marker, then publish a DjiSetCollisionAvoidanceEnabled
        // event on the bus so subscribers receive the new state.
        requireView().findViewById<TextView>(R.id.tv_collision_on).setOnClickListener {
            appSettings.collisionAvoidanceEnabled = true
            setSelectedCollisionAvoidanceView(true)
            djiBus.publish(DjiSetCollisionAvoidanceEnabled(true))
        }
        requireView().findViewById<TextView>(R.id.tv_collision_off).setOnClickListener {
            appSettings.collisionAvoidanceEnabled = false
            setSelectedCollisionAvoidanceView(false)
            djiBus.publish(DjiSetCollisionAvoidanceEnabled(false))
        }
        // The initial restore only redraws; no bus event is published, so opening the screen does
        // not resend the stored setting.
        if (appSettings.collisionAvoidanceEnabled) {
            setSelectedCollisionAvoidanceView(true)
        } else {
            setSelectedCollisionAvoidanceView(false)
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_map_type).setOnClickListener { showMapTypeSection() }
        // Each map option passes itself as selected and the other two as options to clear. A new
        // map type must be added to all three lists and to the restore below.
        requireView().findViewById<TextView>(R.id.tv_normal).setOnClickListener {
            appSettings.mapType = MAP_TYPE.NORMAL
            setSelectedMapOptionView(requireView().findViewById(R.id.tv_normal), listOf(requireView().findViewById(R.id.tv_outdoors), requireView().findViewById(R.id.tv_satellite)), MAP_TYPE.NORMAL)
        }
        requireView().findViewById<TextView>(R.id.tv_outdoors).setOnClickListener {
            appSettings.mapType = MAP_TYPE.OUTDOORS
            setSelectedMapOptionView(requireView().findViewById(R.id.tv_outdoors), listOf(requireView().findViewById(R.id.tv_normal), requireView().findViewById(R.id.tv_satellite)), MAP_TYPE.OUTDOORS)
        }
        requireView().findViewById<TextView>(R.id.tv_satellite).setOnClickListener {
            appSettings.mapType = MAP_TYPE.SATELLITE
            setSelectedMapOptionView(requireView().findViewById(R.id.tv_satellite), listOf(requireView().findViewById(R.id.tv_normal), requireView().findViewById(R.id.tv_outdoors)), MAP_TYPE.SATELLITE)
        }
        // Restores the stored map style into the views without changing the setting.
        when(appSettings.mapType) {
            MAP_TYPE.NORMAL -> setSelectedMapOptionView(requireView().findViewById(R.id.tv_normal), listOf(requireView().findViewById(R.id.tv_outdoors), requireView().findViewById(R.id.tv_satellite)), MAP_TYPE.NORMAL)
            MAP_TYPE.OUTDOORS -> setSelectedMapOptionView(requireView().findViewById(R.id.tv_outdoors), listOf(requireView().findViewById(R.id.tv_normal), requireView().findViewById(R.id.tv_satellite)), MAP_TYPE.OUTDOORS)
            MAP_TYPE.SATELLITE -> setSelectedMapOptionView(requireView().findViewById(R.id.tv_satellite), listOf(requireView().findViewById(R.id.tv_normal), requireView().findViewById(R.id.tv_outdoors)), MAP_TYPE.SATELLITE)
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_offline_map).setOnClickListener { showOfflineMapsSection() }
        // This uses a click listener rather than a checked-change listener. Because of that, the
        // programmatic isChecked assignment further down does not trigger it or rewrite the
        // setting. By the time the click runs, the switch has already toggled, so isChecked holds
        // the new state.
        requireView().findViewById<Switch>(R.id.tv_offline_maps).setOnClickListener {
            appSettings.offlineMaps = requireView().findViewById<Switch>(R.id.tv_offline_maps).isChecked
            requireView().findViewById<TextView>(R.id.tv_offline_map_selected_option).text = if (requireView().findViewById<Switch>(R.id.tv_offline_maps).isChecked) "Yes" else "No"
        }
        requireView().findViewById<TextView>(R.id.tv_clear_cache).setOnClickListener {
            // If the fragment is detached, context is null and the dialog is not shown.
            context?.let { showClearCacheDialog(it) }
        }
        // Runs after the listener is attached; see the click-listener note above for why this does
        // not loop back into appSettings.
        requireView().findViewById<Switch>(R.id.tv_offline_maps).isChecked = appSettings.offlineMaps
        when(appSettings.offlineMaps) {
            true -> requireView().findViewById<TextView>(R.id.tv_offline_map_selected_option).text = "Yes"
            false -> requireView().findViewById<TextView>(R.id.tv_offline_map_selected_option).text = "No"
        }
    }

    /**
     * The other options are cleared with null drawables, and the chosen one gets the dot at its
     * end position. The intrinsic-bounds variant sizes the dot from the drawable itself, which
     * plain setCompoundDrawables would not do. Label example: METRIC becomes "metric", then
     * "Metric".
     */
    private fun setSelectedUnitOptionView(selectedOption: TextView, otherOptions: List<TextView>, unitType: UNIT_TYPE) {
        otherOptions.forEach { it.setCompoundDrawables(null, null, null, null) }
        selectedOption.setCompoundDrawablesWithIntrinsicBounds(null, null, selectedDot, null)
        requireView().findViewById<TextView>(R.id.tv_units_selected_option).text = unitType.name.lowercase(Locale.getDefault()).capitalize()
    }

    /**
     * The two collision options are fixed views, so they are looked up here rather than passed in.
     * The label is "On" or "Off" to match.
     */
    private fun setSelectedCollisionAvoidanceView(enabled: Boolean) {
        if (enabled) {
            requireView().findViewById<TextView>(R.id.tv_collision_on).setCompoundDrawablesWithIntrinsicBounds(null, null, selectedDot, null)
            requireView().findViewById<TextView>(R.id.tv_collision_off).setCompoundDrawables(null, null, null, null)
            requireView().findViewById<TextView>(R.id.tv_collision_selected_option).text = "On"
        } else {
            requireView().findViewById<TextView>(R.id.tv_collision_off).setCompoundDrawablesWithIntrinsicBounds(null, null, selectedDot, null)
            requireView().findViewById<TextView>(R.id.tv_collision_on).setCompoundDrawables(null, null, null, null)
            requireView().findViewById<TextView>(R.id.tv_collision_selected_option).text = "Off"
        }
    }

    /**
     * Same pattern as the unit selector. Example: SATELLITE becomes "satellite", then "Satellite"
     * in the summary label.
     */
    private fun setSelectedMapOptionView(selectedOption: TextView, otherOptions: List<TextView>, mapType: MAP_TYPE) {
        otherOptions.forEach { it.setCompoundDrawables(null, null, null, null) }
        selectedOption.setCompoundDrawablesWithIntrinsicBounds(null, null, selectedDot, null)
        requireView().findViewById<TextView>(R.id.tv_map_type_selected_option).text = mapType.name.lowercase(Locale.getDefault()).capitalize()
    }

    /**
     * All four show*Section methods follow one pattern. The tapped row gets the grey #D2D2D2
     * background, the other rows get colorWhite, and its panel becomes VISIBLE. The other panels
     * become INVISIBLE rather than GONE, so they keep their layout space and the rows do not
     * shift.
     */
    private fun showUnitsSection() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_units).setBackgroundColor(Color.parseColor("#D2D2D2"))
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_collision).setBackgroundColor(resources.getColor(R.color.colorWhite))
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_map_type).setBackgroundColor(resources.getColor(R.color.colorWhite))
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_offline_map).setBackgroundColor(resources.getColor(R.color.colorWhite))

        requireView().findViewById<ConstraintLayout>(R.id.tv_units_section).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.tv_collision_section).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.tv_map_type_section).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.tv_offline_map_section).visibility = View.INVISIBLE
    }

    /**
     * Highlights the collision row and shows only the collision panel.
     */
    private fun showCollisionSection() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_units).setBackgroundColor(resources.getColor(R.color.colorWhite))
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_collision).setBackgroundColor(Color.parseColor("#D2D2D2"))
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_map_type).setBackgroundColor(resources.getColor(R.color.colorWhite))
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_offline_map).setBackgroundColor(resources.getColor(R.color.colorWhite))

        requireView().findViewById<ConstraintLayout>(R.id.tv_units_section).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.tv_collision_section).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.tv_map_type_section).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.tv_offline_map_section).visibility = View.INVISIBLE
    }

    /**
     * Highlights the map type row and shows only the map type panel.
     */
    private fun showMapTypeSection() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_units).setBackgroundColor(resources.getColor(R.color.colorWhite))
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_collision).setBackgroundColor(resources.getColor(R.color.colorWhite))
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_map_type).setBackgroundColor(Color.parseColor("#D2D2D2"))
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_offline_map).setBackgroundColor(resources.getColor(R.color.colorWhite))

        requireView().findViewById<ConstraintLayout>(R.id.tv_units_section).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.tv_collision_section).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.tv_map_type_section).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.tv_offline_map_section).visibility = View.INVISIBLE
    }

    /**
     * Highlights the offline maps row and shows only the offline maps panel.
     */
    private fun showOfflineMapsSection() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_units).setBackgroundColor(resources.getColor(R.color.colorWhite))
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_collision).setBackgroundColor(resources.getColor(R.color.colorWhite))
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_map_type).setBackgroundColor(resources.getColor(R.color.colorWhite))
        requireView().findViewById<ConstraintLayout>(R.id.cl_selection_offline_map).setBackgroundColor(Color.parseColor("#D2D2D2"))

        requireView().findViewById<ConstraintLayout>(R.id.tv_units_section).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.tv_collision_section).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.tv_map_type_section).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.tv_offline_map_section).visibility = View.VISIBLE
    }

    /**
     * Asks for confirmation before deleting map data. The passed context is reused for the
     * deletion.
     */
    private fun showClearCacheDialog(context: Context) {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle("Clear Cache")
        alertDialog.setMessage("Are you sure you want to delete map's cache?")

        // Both buttons share this listener, and only the positive button starts clearCache. Cancel
        // just dismisses the dialog.
        val alertDialogListener = DialogInterface.OnClickListener { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                clearCache(context)
            }
        }
        alertDialog.setPositiveButton("Delete", alertDialogListener)
        alertDialog.setNeutralButton("Cancel", alertDialogListener)
        val dialog = alertDialog.create()
        dialog.show()
        // getButton returns the buttons only once the dialog has been shown, so the colour changes
        // must come after show().
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.parseColor("#7D8CA1"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF0000"))

    }

    /**
     * OfflineManager lists the stored regions asynchronously and then deletes each one with its
     * own delete call. The delete callbacks are empty, so the user gets no completion or error
     * feedback, and the method returns before any deletion finishes.
     */
    private fun clearCache(context: Context) {
        val offlineManager = OfflineManager.getInstance(context)
        offlineManager.listOfflineRegions(object: OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<out OfflineRegion>?) {
                // A null list means there is nothing to delete and the callback ends without
                // action.
                if (offlineRegions != null) {
                    for (offlineRegion in offlineRegions) {
                        offlineRegion.delete(object : OfflineRegion.OfflineRegionDeleteCallback {
                            override fun onDelete() {}
                            override fun onError(error: String) {}
                        })
                    }
                }
            }
            // A failure to list regions leaves the cache unchanged and reports nothing.
            override fun onError(message: String) {}
        })
    }
}
