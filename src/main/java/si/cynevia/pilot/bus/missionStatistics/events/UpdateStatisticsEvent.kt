/*
 * Bundles settings, mission type, vertices, structure center and path result into one statistics
 * event, so one publish hands over every input. As a data class, its equality and copy cover all
 * five fields.
 */
package si.cynevia.pilot.bus.missionStatistics.events

import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import si.cynevia.pilot.missionEditor.path.PathResult

data class UpdateStatisticsEvent(
    val missionSettingsParameters: MissionSettingsParameters,
    val missionType: MissionType,
    val vertices: List<VertexPoint>,
    val structureCenter: StructureCenterPoint,
    val pathResult: PathResult
) : MissionStatisticsEvent
