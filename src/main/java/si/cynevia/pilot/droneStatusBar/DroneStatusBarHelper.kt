/*
 * Maps a flight controller state onto the status bar setters and forwards battery percentages,
 * choosing a short label for known flight modes.
 */
package si.cynevia.pilot.droneStatusBar

import dji.common.flightcontroller.FlightMode

import si.cynevia.pilot.dji.module.DjiFlightControllerState

class DroneStatusBarHelper {
    fun updateFromState(droneStatusBar: DroneStatusBar, state: DjiFlightControllerState) {
        val flightMode = state.flightMode
        // Fallback for modes without a label of their own: the state's own text, or N/A if that is
        // null.
        val flightModeString = state.flightModeString ?: "N/A"
        droneStatusBar.setFlightMode(getFlightModeString(flightMode, flightModeString))
        droneStatusBar.setSatelliteCount(state.satelliteCount)
        droneStatusBar.setHorizontalSpeed(state.horizontalSpeed)
        droneStatusBar.setVerticalSpeed(state.verticalSpeed)
        droneStatusBar.setAltitude(state.location.altitude)

        droneStatusBar.invalidate()
    }

    fun updateBatteryState(droneStatusBar: DroneStatusBar, remainingPercentage: Int) {
        droneStatusBar.setBattery(remainingPercentage)
    }

    private fun getFlightModeString(flightMode: FlightMode?, fallback: String): String {
        return when(flightMode) {
            // A null mode yields an empty label, not the fallback.
            null -> ""
            FlightMode.ATTI -> "Atti"
            FlightMode.GPS_ATTI -> "GPS"
            FlightMode.GPS_SPORT -> "Sport"
            FlightMode.GPS_WAYPOINT -> "WP"
            else -> fallback
        }
    }
}
