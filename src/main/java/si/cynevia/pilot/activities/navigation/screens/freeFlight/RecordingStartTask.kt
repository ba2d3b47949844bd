/*
 * While following the drone during recording, each run posts moveCameraToLocation through the
 * screen's main handler.
 */
package si.cynevia.pilot.activities.navigation.screens.freeFlight

import java.util.TimerTask

class RecordingStartTask(private val screen: FreeFlightScreen) : TimerTask() {
    override fun run() {
        if (screen.cameraFollowDrone) {
            screen.mainHandler.post(screen.moveCameraToLocation)
        }
    }
}
