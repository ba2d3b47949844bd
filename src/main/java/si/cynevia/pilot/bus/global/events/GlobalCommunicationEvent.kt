/*
 * Common supertype for every event that GlobalBus publishes and filters.
 */
package si.cynevia.pilot.bus.global.events

interface GlobalCommunicationEvent
