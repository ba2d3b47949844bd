// Stand-in for dji.sdk.sdkmanager.DJISDKInitEvent of the DJI Mobile SDK 4.x: only the type is used.
package dji.sdk.sdkmanager;

public class DJISDKInitEvent {
}
