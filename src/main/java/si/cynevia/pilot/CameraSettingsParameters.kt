/*
 * Mutable holder of camera settings built on DJI SDK types, defaulting to sunny white balance,
 * auto focus and shutter priority at 1/1600 shutter speed.
 */
package si.cynevia.pilot

import dji.common.camera.SettingsDefinitions
import dji.common.camera.WhiteBalance

class CameraSettingsParameters{

  var distorsionCorrection: Boolean = false
  var aspectRatio: Int = 1

  var whiteBalance: WhiteBalance = WhiteBalance(SettingsDefinitions.WhiteBalancePreset.SUNNY)

  var focusMode: SettingsDefinitions.FocusMode = SettingsDefinitions.FocusMode.AUTO

  var shutterPriority: Boolean = true
  var shutterSpeed: SettingsDefinitions.ShutterSpeed = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_1600
}
