// Stand-in for dji.sdk.gimbal.Gimbal of the DJI Mobile SDK 4.x: with no aircraft linked, a rotation fails with
// DJIError.COMMON_DISCONNECTED.
package dji.sdk.gimbal;

import dji.common.error.DJIError;
import dji.common.gimbal.Rotation;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

public class Gimbal extends BaseComponent {
    @SuppressWarnings("unchecked")
    public void rotate(Rotation rotation, CommonCallbacks.CompletionCallback callback) {
        if (callback != null) callback.onResult(DJIError.COMMON_DISCONNECTED);
    }
}
