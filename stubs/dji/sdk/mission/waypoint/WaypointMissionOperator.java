// Stand-in for dji.sdk.mission.waypoint.WaypointMissionOperator of the DJI Mobile SDK 4.x: loadMission validates
// and keeps the mission; no aircraft is ever linked, so the state stays DISCONNECTED and upload, start, pause,
// resume and stop fail with DJIMissionError.COMMON_DISCONNECTED.
package dji.sdk.mission.waypoint;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionState;
import dji.common.util.CommonCallbacks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("unchecked")
public class WaypointMissionOperator {
    /**
     * Listeners are only stored and never called in this stub, while the SDK reports upload and
     * execution progress to them.
     */
    private final List<WaypointMissionOperatorListener> listeners = new CopyOnWriteArrayList<>();
    private WaypointMission loadedMission;

    private static void fail(CommonCallbacks.CompletionCallback callback) {
        if (callback != null) callback.onResult(DJIMissionError.COMMON_DISCONNECTED);
    }

    public void addListener(WaypointMissionOperatorListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(WaypointMissionOperatorListener listener) {
        listeners.remove(listener);
    }

    // null when the mission is valid (it is then kept as the loaded mission), else the reason.
    public DJIError loadMission(WaypointMission mission) {
        if (mission == null) return DJIError.COMMON_PARAM_INVALID;
        DJIError error = mission.checkParameters();
        if (error == null) loadedMission = mission;
        return error;
    }

    public WaypointMissionState getCurrentState() {
        return WaypointMissionState.DISCONNECTED;
    }

    public void uploadMission(CommonCallbacks.CompletionCallback callback) {
        fail(callback);
    }

    public void startMission(CommonCallbacks.CompletionCallback callback) {
        fail(callback);
    }

    public void pauseMission(CommonCallbacks.CompletionCallback callback) {
        fail(callback);
    }

    public void resumeMission(CommonCallbacks.CompletionCallback callback) {
        fail(callback);
    }

    public void stopMission(CommonCallbacks.CompletionCallback callback) {
        fail(callback);
    }
}
