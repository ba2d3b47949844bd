/*
 * Common supertype for the events that MapboxBus publishes and filters.
 */
package si.cynevia.pilot.bus.mapbox.events

interface MapboxCommunicationEvent
