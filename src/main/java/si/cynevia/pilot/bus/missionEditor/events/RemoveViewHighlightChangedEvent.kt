/*
 * Carries one highlight flag; data class equality compares only that flag.
 */
package si.cynevia.pilot.bus.missionEditor.events

data class RemoveViewHighlightChangedEvent(val shouldHighlight: Boolean) :
    MissionEditorCommunicationEvent
