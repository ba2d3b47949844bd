/*
 * Carries one chosen dome subtype; plain class, so equality is by reference.
 */
package si.cynevia.pilot.bus.missionEditor.events

import si.cynevia.pilot.dialog.DomeMissionSubType

class DomeMissionSubTypeSelectedEvent(val subType: DomeMissionSubType) : MissionEditorCommunicationEvent
