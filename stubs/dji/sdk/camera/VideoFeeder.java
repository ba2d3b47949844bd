// Stand-in for dji.sdk.camera.VideoFeeder of the DJI Mobile SDK 4.x: the primary feed keeps its listeners; with no
// camera linked, no video data ever arrives.
package dji.sdk.camera;

import java.util.LinkedHashSet;
import java.util.Set;

public class VideoFeeder {
    private static VideoFeeder instance;
    private final VideoFeed primaryVideoFeed = new ListenerFeed();

    private VideoFeeder() {
    }

    public static synchronized VideoFeeder getInstance() {
        if (instance == null) instance = new VideoFeeder();
        return instance;
    }

    public VideoFeed getPrimaryVideoFeed() {
        return primaryVideoFeed;
    }

    public interface VideoDataListener {
        void onReceive(byte[] videoBuffer, int size);
    }

    public interface VideoFeed {
        boolean addVideoDataListener(VideoDataListener listener);

        boolean removeVideoDataListener(VideoDataListener listener);
    }

    private static final class ListenerFeed implements VideoFeed {
        private final Set<VideoDataListener> listeners = new LinkedHashSet<>();

        @Override
        public synchronized boolean addVideoDataListener(VideoDataListener listener) {
            return listener != null && listeners.add(listener);
        }

        @Override
        public synchronized boolean removeVideoDataListener(VideoDataListener listener) {
            return listeners.remove(listener);
        }
    }
}
