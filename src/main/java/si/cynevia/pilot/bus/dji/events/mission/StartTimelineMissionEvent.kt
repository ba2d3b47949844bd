/*
 * DjiCommunicationEvent carrying a list of TimelineElement; as a plain class, equality ignores the
 * list contents.
 */
package si.cynevia.pilot.bus.dji.events.mission

import dji.sdk.mission.timeline.TimelineElement
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class StartTimelineMissionEvent(
    val elements: List<TimelineElement>,
) : DjiCommunicationEvent
