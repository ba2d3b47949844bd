package si.cynevia.pilot.droneCameraView;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;

import dji.sdk.camera.VideoFeeder;

/**
 * Shows the drone's primary video feed. The screens add {@link #getVideoDataListener()} to
 * VideoFeeder's primary feed while the view is shown; the raw H.264 data it receives is decoded
 * onto this view's surface. The screens keep the layout (status) and whether the user has hidden
 * the view here.
 */
public class DroneCameraView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "DroneCameraView";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;

    private DroneCameraStatus status = DroneCameraStatus.WINDOWED;
    // The layout starts with the view gone, so it starts hidden.
    private boolean hidden = true;
    private MediaCodec decoder;
    private Surface surface;

    private final VideoFeeder.VideoDataListener videoDataListener = new VideoFeeder.VideoDataListener() {
        @Override
        public void onReceive(byte[] videoBuffer, int size) {
            decode(videoBuffer, size);
        }
    };

    public DroneCameraView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public DroneCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public DroneCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public DroneCameraStatus getStatus() {
        return status;
    }

    public void setStatus(DroneCameraStatus status) {
        this.status = status;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public VideoFeeder.VideoDataListener getVideoDataListener() {
        return videoDataListener;
    }

    /**
     * Data that arrives before the surface exists, or after it is gone, is dropped.
     */
    private synchronized void decode(byte[] videoBuffer, int size) {
        if (decoder == null) {
            return;
        }
        try {
            int inputIndex = decoder.dequeueInputBuffer(0);
            if (inputIndex >= 0) {
                ByteBuffer input = decoder.getInputBuffer(inputIndex);
                input.clear();
                input.put(videoBuffer, 0, Math.min(size, input.remaining()));
                decoder.queueInputBuffer(inputIndex, 0, input.position(), System.nanoTime() / 1000, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outputIndex = decoder.dequeueOutputBuffer(info, 0);
            while (outputIndex >= 0) {
                decoder.releaseOutputBuffer(outputIndex, true);
                outputIndex = decoder.dequeueOutputBuffer(info, 0);
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "decode", e);
        }
    }

    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        try {
            decoder = MediaCodec.createDecoderByType(MIME_TYPE);
            decoder.configure(MediaFormat.createVideoFormat(MIME_TYPE, width, height), surface, null, 0);
            decoder.start();
        } catch (Exception e) {
            Log.e(TAG, "onSurfaceTextureAvailable", e);
            decoder = null;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "onSurfaceTextureDestroyed", e);
            }
            decoder.release();
            decoder = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
