/*
 * Data-free event; listeners react only to its arrival on the bus.
 */
package si.cynevia.pilot.bus.missionEditor.events

class GenerateMissionParametersEvent : MissionEditorCommunicationEvent
