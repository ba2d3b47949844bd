package si.cynevia.pilot.activities.navigation.screens.missionSelect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView

import androidx.fragment.app.Fragment

import javax.inject.Inject

import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.activities.navigation.NavigationActivity
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.persistence.PilotDatabase

/**
 * Home screen: a grid with one tile per mission type and one per tool. Every tile opens its screen
 * through the host NavigationActivity.
 */
class MissionSelectScreen : Fragment() {

    @Inject
    lateinit var database: PilotDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PilotApplication.instance.mainComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.screen_mission_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<GridView>(R.id.gridMissions).adapter = MissionSelectAdapter(requireContext(), getGridItems())
    }

    private fun getGridItems(): List<MissionSelectGridItem> {
        return listOf(
            missionItem(R.drawable.ic_add_structure, "Grid", "Map a rectangular area with parallel flight lines", MissionType.GRID),
            missionItem(R.drawable.ic_vertex, "Polygon", "Map an area of any shape", MissionType.POLYGON),
            missionItem(R.drawable.ic_start, "Road", "Map a corridor along a road or a line", MissionType.ROAD),
            missionItem(R.drawable.ic_circle_direction_point, "Circle", "Photograph an object from a circle around it", MissionType.CIRCLE),
            missionItem(R.drawable.ic_dome_manual, "Dome", "Photograph an object from several rings at different heights", MissionType.DOME),
            missionItem(R.drawable.ic_rotation_background, "Olympic", "Photograph an area from rings around its edge", MissionType.OLYMPIC),
            MissionSelectGridItem(R.drawable.ic_drone, "Free Flight", "Fly by hand and take photos automatically",
                View.OnClickListener { navigationActivity().setFreeFlightFragment() }),
            MissionSelectGridItem(R.drawable.ic_map_style_satellite, "Projects", "Open your saved projects",
                View.OnClickListener { navigationActivity().setProjectListFragment() }),
            MissionSelectGridItem(R.drawable.ic_map_style_outdoors, "App Settings", "Units, collision avoidance, map type and offline maps",
                View.OnClickListener { navigationActivity().setAppSettingsFragment() }),
            MissionSelectGridItem(R.drawable.ic_location, "Tutorial", "Learn how to plan and fly a mission",
                View.OnClickListener { navigationActivity().setTutorialFragment() })
        )
    }

    /**
     * A mission tile is marked PRO exactly when NavigationActivity opens its editor as a premium
     * mission.
     */
    private fun missionItem(imageDrawable: Int, title: String, description: String, missionType: MissionType): MissionSelectGridItem {
        return MissionSelectGridItem(
            imageDrawable,
            title,
            description,
            View.OnClickListener { navigationActivity().setMissionEditorFragment(missionType, null, null) },
            pro = NavigationActivity.isMissionPremium(missionType)
        )
    }

    private fun navigationActivity(): NavigationActivity = activity as NavigationActivity
}
