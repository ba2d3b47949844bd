/*
 * Empty event type; subscribers select it purely by class through listen.
 */
package si.cynevia.pilot.bus.missionEditor.events

class HidePersistentMessageEvent : MissionEditorCommunicationEvent
