// Stand-in for dji.sdk.mission.timeline.TimelineEvent of the DJI Mobile SDK 4.x (constant order as in 4.16.4).
package dji.sdk.mission.timeline;

public enum TimelineEvent {
    STARTED, START_ERROR, PROGRESSED, PAUSED, PAUSE_ERROR, RESUMED, RESUME_ERROR, STOPPED, STOP_ERROR, FINISHED, UNKNOWN
}
