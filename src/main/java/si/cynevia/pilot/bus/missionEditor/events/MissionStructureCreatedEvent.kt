/*
 * Carries a rotation flag and value; data class, so equality is by value.
 */
package si.cynevia.pilot.bus.missionEditor.events

data class MissionStructureCreatedEvent(val isRotationEnabled: Boolean, val rotation: Double) :
    MissionEditorCommunicationEvent
