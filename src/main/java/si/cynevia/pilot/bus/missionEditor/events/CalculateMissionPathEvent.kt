/*
 * Bundles the mission type, vertex list, structure center and settings parameters into a single
 * bus event; as a data class, its equality, hashing and copy all cover these four properties.
 */
package si.cynevia.pilot.bus.missionEditor.events

import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint

data class CalculateMissionPathEvent(val missionType: MissionType,
                                     val vertices: List<VertexPoint>,
                                     val structureCenter: StructureCenterPoint,
                                     val missionSettingsParameters: MissionSettingsParameters) :
    MissionEditorCommunicationEvent
