/*
 * Groups white balance, focus mode, a shutter-priority flag and shutter speed in one data event,
 * and all four are required.
 */
package si.cynevia.pilot.bus.dji.events.camera

import dji.common.camera.SettingsDefinitions

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class SetCameraParametersEvent(
    val whiteBalance: SettingsDefinitions.WhiteBalancePreset,
    val focusMode: SettingsDefinitions.FocusMode,
    val enableShutterPriority: Boolean,
    val shutterSpeed: SettingsDefinitions.ShutterSpeed
) : DjiCommunicationEvent
