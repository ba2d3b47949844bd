package si.cynevia.pilot.freeFlightMissionControls

interface OnValueChangedListener {
    /**
     * Called when scrolling settles, with the value in meters (position) or seconds (time).
     */
    fun onValueChanged(value: Double)
}
