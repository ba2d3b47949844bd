// Stand-in for com.mapbox.mapboxsdk.snapshotter.MapSnapshotter of the Mapbox Maps SDK for Android 9.x. With no
// renderer, the snapshot is a plain bitmap of the asked size filled with a background colour; it is
// delivered through the main looper, as the SDK delivers it asynchronously.
package com.mapbox.mapboxsdk.snapshotter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class MapSnapshotter {
    private final Options options;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cancelled;

    public MapSnapshotter(Context context, Options options) {
        this.options = options;
    }

    public void start(final SnapshotReadyCallback callback) {
        cancelled = false;
        handler.post(() -> {
            if (!cancelled) {
                // Region and style are ignored; the real snapshotter renders that area of that
                // style.
                Bitmap bitmap = Bitmap.createBitmap(options.width, options.height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(0xE8, 0xE4, 0xDC));
                callback.onSnapshotReady(new MapSnapshot(bitmap));
            }
        });
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(MapSnapshot snapshot);
    }

    public static class Options {
        private final int width;
        private final int height;
        private LatLngBounds region;
        private String styleUri;

        public Options(int width, int height) {
            if (width == 0 || height == 0) {
                throw new IllegalArgumentException("Unable to create a snapshot with width or height set to 0");
            }
            this.width = width;
            this.height = height;
        }

        public Options withRegion(LatLngBounds region) {
            this.region = region;
            return this;
        }

        public Options withStyle(String uri) {
            this.styleUri = uri;
            return this;
        }
    }
}
