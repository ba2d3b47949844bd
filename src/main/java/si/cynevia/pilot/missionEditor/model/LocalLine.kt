/*
 * Mutable pair of LocalPoint endpoints; either end can be reassigned in place.
 */
package si.cynevia.pilot.missionEditor.model

import si.cynevia.pilot.missionEditor.model.points.LocalPoint

data class LocalLine(
    var start: LocalPoint,
    var end: LocalPoint
)
