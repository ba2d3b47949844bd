// Stand-in for dji.sdk.camera.Capabilities of the DJI Mobile SDK 4.x: the setting ranges a camera reports. No camera
// is linked here, so the ranges are empty.
package dji.sdk.camera;

import dji.common.camera.SettingsDefinitions;

public class Capabilities {
    private final int cameraIndex;

    public Capabilities(int cameraIndex) {
        this.cameraIndex = cameraIndex;
    }

    public SettingsDefinitions.ExposureMode[] exposureModeRange() {
        return new SettingsDefinitions.ExposureMode[0];
    }

    public SettingsDefinitions.ShutterSpeed[] shutterSpeedRange() {
        return new SettingsDefinitions.ShutterSpeed[0];
    }
}
