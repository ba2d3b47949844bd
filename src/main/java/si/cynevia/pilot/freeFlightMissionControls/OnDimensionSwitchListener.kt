package si.cynevia.pilot.freeFlightMissionControls

import si.cynevia.pilot.activities.navigation.screens.freeFlight.FreeFlightContract.DimensionType

interface OnDimensionSwitchListener {
    /**
     * value is the number selected after the switch, in meters (position) or seconds (time).
     */
    fun onDimensionSwitch(dimensionType: DimensionType, value: Double)
}
