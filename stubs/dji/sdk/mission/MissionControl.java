// Stand-in for dji.sdk.mission.MissionControl of the DJI Mobile SDK 4.x: keeps the scheduled timeline and its
// listeners. No aircraft is ever linked, so the timeline never runs: start, pause, resume and stop each tell the
// listeners the matching *_ERROR event with DJIError.COMMON_DISCONNECTED.
package dji.sdk.mission;

import dji.common.error.DJIError;
import dji.sdk.mission.timeline.TimelineElement;
import dji.sdk.mission.timeline.TimelineEvent;
import dji.sdk.mission.waypoint.WaypointMissionOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MissionControl {
    private static MissionControl instance;
    private final List<TimelineElement> scheduledElements = new ArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private WaypointMissionOperator waypointMissionOperator;

    private MissionControl() {
    }

    public static synchronized MissionControl getInstance() {
        if (instance == null) instance = new MissionControl();
        return instance;
    }

    public synchronized WaypointMissionOperator getWaypointMissionOperator() {
        if (waypointMissionOperator == null) waypointMissionOperator = new WaypointMissionOperator();
        return waypointMissionOperator;
    }

    // Appends each valid element in turn; stops at and returns the first error.
    public synchronized DJIError scheduleElements(List<TimelineElement> elements) {
        if (elements == null) return DJIError.COMMON_PARAM_INVALID;
        for (TimelineElement element : elements) {
            if (element == null) return DJIError.COMMON_PARAM_INVALID;
            DJIError error = element.checkValidity();
            if (error != null) return error;
            scheduledElements.add(element);
        }
        return null;
    }

    // A listener added twice is told twice, as the app's comment at startTimelineMission expects.
    public void addListener(Listener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void startTimeline() {
        TimelineElement first;
        synchronized (this) {
            first = scheduledElements.isEmpty() ? null : scheduledElements.get(0);
        }
        notifyListeners(first, TimelineEvent.START_ERROR);
    }

    public void pauseTimeline() {
        notifyListeners(null, TimelineEvent.PAUSE_ERROR);
    }

    public void resumeTimeline() {
        notifyListeners(null, TimelineEvent.RESUME_ERROR);
    }

    public void stopTimeline() {
        notifyListeners(null, TimelineEvent.STOP_ERROR);
    }

    private void notifyListeners(TimelineElement element, TimelineEvent event) {
        for (Listener listener : listeners) listener.onEvent(element, event, DJIError.COMMON_DISCONNECTED);
    }

    public interface Listener {
        void onEvent(TimelineElement element, TimelineEvent event, DJIError error);
    }
}
