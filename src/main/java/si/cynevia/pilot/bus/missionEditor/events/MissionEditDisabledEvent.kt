/*
 * Marker event with no properties; its class is its whole meaning.
 */
package si.cynevia.pilot.bus.missionEditor.events

class MissionEditDisabledEvent : MissionEditorCommunicationEvent
