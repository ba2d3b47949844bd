// Stand-in for dji.sdk.mission.timeline.TimelineElement of the DJI Mobile SDK 4.x: a step of a timeline mission.
package dji.sdk.mission.timeline;

import dji.common.error.DJIError;

public abstract class TimelineElement {
    // null when the element can be scheduled.
    public abstract DJIError checkValidity();
}
