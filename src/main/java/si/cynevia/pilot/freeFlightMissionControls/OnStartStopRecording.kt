/*
 * Callback pair the control calls when recording starts, with mode and value, or when it stops.
 */
package si.cynevia.pilot.freeFlightMissionControls

import si.cynevia.pilot.activities.navigation.screens.freeFlight.FreeFlightContract.DimensionType

interface OnStartStopRecording {
    fun onStart(dimensionType: DimensionType, value: Double)
    fun onStop()
}
