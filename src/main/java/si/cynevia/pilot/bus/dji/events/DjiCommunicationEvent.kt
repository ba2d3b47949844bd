/*
 * Marker type that every message published on DjiBus must implement.
 */
package si.cynevia.pilot.bus.dji.events

interface DjiCommunicationEvent
