/*
 * Carries one ShootPhotoMode, and as a plain class its equality is by identity, not by mode.
 */
package si.cynevia.pilot.bus.dji.events.camera

import dji.common.camera.SettingsDefinitions

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class SetCameraModeEvent(val mode: SettingsDefinitions.ShootPhotoMode)
    : DjiCommunicationEvent
