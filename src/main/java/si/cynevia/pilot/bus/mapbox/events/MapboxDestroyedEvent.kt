/*
 * Mapbox event type with no payload, so listeners match it only by its class.
 */
package si.cynevia.pilot.bus.mapbox.events

class MapboxDestroyedEvent : MapboxCommunicationEvent
