package si.cynevia.pilot.droneCameraView;

/**
 * Layout of the drone camera view on the map screens: a small window in a corner or the whole
 * screen.
 */
public enum DroneCameraStatus {
    WINDOWED,
    FULLSCREEN
}
