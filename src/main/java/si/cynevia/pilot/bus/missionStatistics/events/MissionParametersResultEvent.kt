/*
 * Wraps a MissionParameters value as a mission statistics bus event.
 */
package si.cynevia.pilot.bus.missionStatistics.events

import si.cynevia.pilot.missionEditor.MissionParameters

data class MissionParametersResultEvent(val missionParameters: MissionParameters) :
    MissionStatisticsEvent
