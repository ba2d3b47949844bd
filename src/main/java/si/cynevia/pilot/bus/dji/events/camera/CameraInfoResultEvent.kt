/*
 * Bundles a camera snapshot into one immutable data event. The name, capabilities and ISO,
 * shutter, aperture and white-balance values may be null, so receivers must check them. The
 * exposure mode and capture count are always present.
 */
package si.cynevia.pilot.bus.dji.events.camera

import dji.common.camera.SettingsDefinitions
import dji.sdk.camera.Capabilities

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class CameraInfoResultEvent(
    val cameraName: String?,
    val availableCaptureCount: Long,
    val cameraCapabilities: Capabilities?,
    val exposureMode: SettingsDefinitions.ExposureMode,
    val currentIso: SettingsDefinitions.ISO?,
    val currentShutterSpeed: SettingsDefinitions.ShutterSpeed?,
    val currentAperture: SettingsDefinitions.Aperture?,
    val currentWhiteBalance: SettingsDefinitions.WhiteBalancePreset?
) : DjiCommunicationEvent
