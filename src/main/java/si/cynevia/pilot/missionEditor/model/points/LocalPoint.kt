package si.cynevia.pilot.missionEditor.model.points

/**
 * A point in metres in the structure-centre frame: x east, y north.
 */
data class LocalPoint(
    var x: Double,
    var y: Double
) {
    /**
     * False when either coordinate is NaN or infinite, e.g. the crossing of two parallel lines.
     */
    fun isValid(): Boolean = x.isFinite() && y.isFinite()
}
