// Stand-in for com.mapbox.mapboxsdk.maps.MapView of the Mapbox Maps SDK for Android 9.x: a plain FrameLayout
// (nothing is drawn) owning one MapboxMap. getMapAsync posts the delivery to the main looper, as the SDK
// delivers the map after initialisation, i.e. after the caller's current lifecycle step. Touches go to
// the map (tap = map click, drag = pan, pinch = zoom). The camera is kept across onSaveInstanceState.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.exceptions.MapboxConfigurationException;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "mapbox_cameraPosition";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MapboxMap mapboxMap;
    private boolean destroyed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        if (!Mapbox.hasInstance()) {
            throw new MapboxConfigurationException();
        }
        mapboxMap = new MapboxMap(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (camera != null) {
            mapboxMap.setCamera(new CameraPosition(new LatLng(camera[0], camera[1]), camera[2], 0, 0));
        }
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Always posted, even once the map is ready; the SDK calls back at once then.
        handler.post(() -> {
            if (!destroyed) {
                callback.onMapReady(mapboxMap);
            }
        });
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[] {camera.target.getLatitude(), camera.target.getLongitude(), camera.zoom});
    }

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (destroyed || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        return mapboxMap.onTouchEvent(event);
    }
}
