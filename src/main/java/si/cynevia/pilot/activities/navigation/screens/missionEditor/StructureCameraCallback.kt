/*
 * Runs when a structure camera move ends, restoring the drone-follow flag in both cases and also
 * saving the map's zoom on finish.
 */
package si.cynevia.pilot.activities.navigation.screens.missionEditor

import com.mapbox.mapboxsdk.maps.MapboxMap

class StructureCameraCallback internal constructor(private val screen: MissionEditorScreen) : MapboxMap.CancelableCallback {
    override fun onFinish() {
        val zoomLevel = screen.weakMapboxMap
            ?.get()
            ?.cameraPosition
            ?.zoom
        // Keeps the old zoom if the map was collected or has no camera position.
        screen.zoomLevel = zoomLevel ?: screen.zoomLevel
        screen.cameraFollowDrone = screen.tempCameraFollowDrone
    }

    override fun onCancel() {
        screen.cameraFollowDrone = screen.tempCameraFollowDrone
    }
}
