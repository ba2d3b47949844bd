/*
 * Extends PathResult with pathPoints, the per-lane point lists that the flat path was built from,
 * and always passes firstPath and secondPath as null.
 */
package si.cynevia.pilot.missionEditor.path.road

import si.cynevia.pilot.missionEditor.model.LocalLine
import si.cynevia.pilot.missionEditor.model.points.LocalPoint
import si.cynevia.pilot.missionEditor.model.points.MissionEndPoint
import si.cynevia.pilot.missionEditor.model.points.MissionStartPoint
import si.cynevia.pilot.missionEditor.path.PathResult

class RoadPathResult(
    val pathPoints: List<List<LocalPoint>>,
    path: List<LocalLine>,
    missionStart: MissionStartPoint,
    missionEnd: MissionEndPoint
    ) : PathResult(
    path = path,
    firstPath = null,
    secondPath = null,
    missionStart = missionStart,
    missionEnd = missionEnd
)
