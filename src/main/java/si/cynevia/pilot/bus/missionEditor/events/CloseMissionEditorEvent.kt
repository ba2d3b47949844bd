/*
 * Carries no data; subscribers match this event by its class alone.
 */
package si.cynevia.pilot.bus.missionEditor.events

class CloseMissionEditorEvent : MissionEditorCommunicationEvent
