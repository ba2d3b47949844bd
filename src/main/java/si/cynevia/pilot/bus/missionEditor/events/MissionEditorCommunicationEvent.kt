/*
 * Common supertype the bus relays; listen filters the stream down to subtypes.
 */
package si.cynevia.pilot.bus.missionEditor.events

interface MissionEditorCommunicationEvent
