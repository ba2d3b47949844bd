// Stand-in for dji.sdk.media.MediaFile of the DJI Mobile SDK 4.x: a photo or video on the aircraft (opaque here).
package dji.sdk.media;

import java.io.Serializable;

public class MediaFile implements Serializable {
    public interface Callback {
        void onNewFile(MediaFile mediaFile);
    }
}
