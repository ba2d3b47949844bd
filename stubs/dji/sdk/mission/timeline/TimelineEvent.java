// Stand-in for dji.sdk.mission.timeline.TimelineEvent of the DJI Mobile SDK 4.x (constant order as in 4.16.4).
package dji.sdk.mission.timeline;

/**
 * Only the error events exist in this stub; the SDK enum also has success events such as STARTED
 * and FINISHED.
 */
public enum TimelineEvent {
    START_ERROR, PAUSE_ERROR, RESUME_ERROR, STOP_ERROR
}
