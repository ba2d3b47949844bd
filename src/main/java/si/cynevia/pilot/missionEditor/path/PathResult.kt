/*
 * Holds the outcome of one path calculation. It carries the main list of lines, optional split
 * parts, start and end markers, and optional extras such as altitude labels, replacement vertices,
 * several paths or further map points.
 */
package si.cynevia.pilot.missionEditor.path

import si.cynevia.pilot.missionEditor.model.LocalLine
import si.cynevia.pilot.missionEditor.model.points.MapPoint
import si.cynevia.pilot.missionEditor.model.points.MissionEndPoint
import si.cynevia.pilot.missionEditor.model.points.MissionStartPoint
import si.cynevia.pilot.missionEditor.model.points.TextMapPoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint

/**
 * Only path, the two part lists and the start and end points must be given. Every other field
 * defaults to null, or to an empty list for extraPoints.
 */
open class PathResult(
    val path: List<LocalLine>,
    val firstPath: List<LocalLine>?,
    val secondPath: List<LocalLine>?,
    val missionStart: MissionStartPoint,
    val missionEnd: MissionEndPoint,
    val altitudeA: TextMapPoint? = null,
    val altitudeB: TextMapPoint? = null,
    val altitudeC: TextMapPoint? = null,
    val verticesOverride: List<VertexPoint>? = null,
    val pathList: List<List<LocalLine>>? = null,
    val extraPoints: List<MapPoint> = emptyList()
)
