// Stand-in for dji.sdk.airlink.AirLink of the DJI Mobile SDK 4.x: keeps the downlink signal callback (no link here).
package dji.sdk.airlink;

import dji.common.airlink.SignalQualityCallback;
import dji.sdk.base.BaseComponent;

public class AirLink extends BaseComponent {
    private SignalQualityCallback downlinkSignalQualityCallback;

    public void setDownlinkSignalQualityCallback(SignalQualityCallback callback) {
        downlinkSignalQualityCallback = callback;
    }
}
