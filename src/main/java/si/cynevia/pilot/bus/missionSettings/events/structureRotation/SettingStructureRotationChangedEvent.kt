package si.cynevia.pilot.bus.missionSettings.events.structureRotation

import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent

/**
 * Rotation angle is an Int, with no range limit placed on it.
 */
data class SettingStructureRotationChangedEvent(val angle: Int) : MissionSettingsEvent
