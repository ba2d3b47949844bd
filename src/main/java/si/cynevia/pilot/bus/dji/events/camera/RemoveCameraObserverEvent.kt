/*
 * Same shape as RegisterCameraObserverEvent: one non-null VideoFeeder.VideoDataListener inside a
 * data event.
 */
package si.cynevia.pilot.bus.dji.events.camera

import dji.sdk.camera.VideoFeeder

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class RemoveCameraObserverEvent(
    val videoDataListener: VideoFeeder.VideoDataListener
) : DjiCommunicationEvent
