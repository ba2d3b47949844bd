// Stand-in for dji.common.camera.WhiteBalance of the DJI Mobile SDK 4.x: a white-balance preset value.
package dji.common.camera;

public class WhiteBalance {
    private final SettingsDefinitions.WhiteBalancePreset whiteBalancePreset;

    public WhiteBalance(SettingsDefinitions.WhiteBalancePreset preset) {
        whiteBalancePreset = preset;
    }

    public SettingsDefinitions.WhiteBalancePreset getWhiteBalancePreset() {
        return whiteBalancePreset;
    }
}
