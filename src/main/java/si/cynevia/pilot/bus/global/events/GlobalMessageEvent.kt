package si.cynevia.pilot.bus.global.events

/**
 * A message meant to be shown to the user, whichever screen is open.
 */
data class GlobalMessageEvent(val message: String) : GlobalCommunicationEvent
