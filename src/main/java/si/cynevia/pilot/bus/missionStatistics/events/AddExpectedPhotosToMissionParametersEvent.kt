/*
 * Event wrapping a MissionParameters instance, typed for the mission statistics bus.
 */
package si.cynevia.pilot.bus.missionStatistics.events

import si.cynevia.pilot.missionEditor.MissionParameters

data class AddExpectedPhotosToMissionParametersEvent(val missionParameters: MissionParameters) :
    MissionStatisticsEvent
