/*
 * Holds a VideoFeeder.VideoDataListener in a data event, and equality follows the listener's own
 * equals.
 */
package si.cynevia.pilot.bus.dji.events.camera

import dji.sdk.camera.VideoFeeder

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class RegisterCameraObserverEvent(
    val videoDataListener: VideoFeeder.VideoDataListener
) : DjiCommunicationEvent
