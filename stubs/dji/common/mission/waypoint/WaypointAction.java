// Stand-in for dji.common.mission.waypoint.WaypointAction of the DJI Mobile SDK 4.x: an action and its parameter.
package dji.common.mission.waypoint;

public class WaypointAction {
    public WaypointActionType actionType;
    public int actionParam;

    public WaypointAction(WaypointActionType actionType, int actionParam) {
        this.actionType = actionType;
        this.actionParam = actionParam;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WaypointAction)) return false;
        WaypointAction other = (WaypointAction) o;
        return actionType == other.actionType && actionParam == other.actionParam;
    }

    @Override
    public int hashCode() {
        return 31 * (actionType == null ? 0 : actionType.hashCode()) + actionParam;
    }
}
