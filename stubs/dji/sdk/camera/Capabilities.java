// Stand-in for dji.sdk.camera.Capabilities of the DJI Mobile SDK 4.x: the setting ranges a camera reports. No camera
// is linked here, so the ranges are empty unless given.
package dji.sdk.camera;

import dji.common.camera.SettingsDefinitions;

public class Capabilities {
    private final int cameraIndex;
    private final SettingsDefinitions.ExposureMode[] exposureModes;
    private final SettingsDefinitions.ShutterSpeed[] shutterSpeeds;

    public Capabilities(int cameraIndex) {
        this(cameraIndex, new SettingsDefinitions.ExposureMode[0], new SettingsDefinitions.ShutterSpeed[0]);
    }

    // Not in the real SDK (the camera makes its capabilities): lets tests stand for a camera's reported ranges.
    public Capabilities(int cameraIndex, SettingsDefinitions.ExposureMode[] exposureModes,
            SettingsDefinitions.ShutterSpeed[] shutterSpeeds) {
        this.cameraIndex = cameraIndex;
        this.exposureModes = exposureModes.clone();
        this.shutterSpeeds = shutterSpeeds.clone();
    }

    public SettingsDefinitions.ExposureMode[] exposureModeRange() {
        return exposureModes.clone();
    }

    public SettingsDefinitions.ShutterSpeed[] shutterSpeedRange() {
        return shutterSpeeds.clone();
    }
}
