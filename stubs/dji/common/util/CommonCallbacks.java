// Stand-in for dji.common.util.CommonCallbacks of the DJI Mobile SDK 4.x: the result callbacks (SAM interfaces).
package dji.common.util;

import dji.common.error.DJIError;

public class CommonCallbacks {
    public interface CompletionCallback<T extends DJIError> {
        void onResult(T error);
    }

    public interface CompletionCallbackWith<T> {
        void onSuccess(T value);

        void onFailure(DJIError error);
    }
}
