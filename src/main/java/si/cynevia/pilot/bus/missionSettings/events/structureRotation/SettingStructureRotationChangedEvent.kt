package si.cynevia.pilot.bus.missionSettings.events.structureRotation

import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent

/**
 * Rotation angle is an Int; the shown code places no range limit on it.
 */
data class SettingStructureRotationChangedEvent(val angle: Int) : MissionSettingsEvent
