// Stand-in for dji.sdk.base.BaseComponent of the DJI Mobile SDK 4.x: a product part with a connectivity listener.
package dji.sdk.base;

public abstract class BaseComponent {
    private ComponentListener componentListener;

    public void setComponentListener(ComponentListener listener) {
        componentListener = listener;
    }

    public interface ComponentListener {
        void onConnectivityChange(boolean isConnected);
    }
}
