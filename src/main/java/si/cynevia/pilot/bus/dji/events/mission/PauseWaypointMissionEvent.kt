/*
 * Fieldless DjiCommunicationEvent with no payload; as a plain class, each instance is distinct.
 */
package si.cynevia.pilot.bus.dji.events.mission

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class PauseWaypointMissionEvent() : DjiCommunicationEvent
