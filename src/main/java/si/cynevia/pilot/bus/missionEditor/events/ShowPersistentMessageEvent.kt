package si.cynevia.pilot.bus.missionEditor.events

/**
 * Carries the message the editor keeps on screen until a HidePersistentMessageEvent.
 */
data class ShowPersistentMessageEvent(val message: String) : MissionEditorCommunicationEvent
