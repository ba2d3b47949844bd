package si.cynevia.pilot.freeFlightMissionControls

interface OnValueChangedListener {
    /**
     * Called when scrolling settles, with the value in the picker's shown units.
     */
    fun onValueChanged(value: Double)
}
