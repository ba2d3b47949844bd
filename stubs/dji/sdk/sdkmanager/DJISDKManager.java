// Stand-in for dji.sdk.sdkmanager.DJISDKManager of the DJI Mobile SDK 4.x. Registration is a licence check of the
// app key with DJI's server, which can't be had: registerApp always reports a failed registration and no key is
// read or made. So no product ever connects.
package dji.sdk.sdkmanager;

import android.content.Context;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.mission.MissionControl;

public class DJISDKManager {
    private static DJISDKManager instance;

    private DJISDKManager() {
    }

    public static synchronized DJISDKManager getInstance() {
        if (instance == null) instance = new DJISDKManager();
        return instance;
    }

    // Reports on the calling thread.
    public void registerApp(Context context, SDKManagerCallback callback) {
        if (callback != null) callback.onRegister(DJISDKError.COULD_NOT_CONNECT_TO_INTERNET);
    }

    // Never registered, so there is nothing to connect to.
    public boolean startConnectionToProduct() {
        return false;
    }

    public MissionControl getMissionControl() {
        return MissionControl.getInstance();
    }

    public interface SDKManagerCallback {
        void onRegister(DJIError error);

        void onProductDisconnect();

        void onProductConnect(BaseProduct product);

        void onProductChanged(BaseProduct product);

        void onComponentChange(BaseProduct.ComponentKey key, BaseComponent oldComponent, BaseComponent newComponent);

        void onInitProcess(DJISDKInitEvent event, int totalProcess);

        void onDatabaseDownloadProgress(long current, long total);
    }
}
