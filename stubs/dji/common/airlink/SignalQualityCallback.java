// Stand-in for dji.common.airlink.SignalQualityCallback of the DJI Mobile SDK 4.x.
package dji.common.airlink;

public interface SignalQualityCallback {
    void onUpdate(int percent);
}
