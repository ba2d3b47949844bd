/*
 * Marker interface; MissionStatisticsBus.listen filters by its subtypes.
 */
package si.cynevia.pilot.bus.missionStatistics.events

interface MissionStatisticsEvent
