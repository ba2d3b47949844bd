// Stand-in for com.mapbox.mapboxsdk.maps.MapboxMap of the Mapbox Maps SDK for Android 9.x. Nothing is
// rendered: the map keeps a camera, a style with its sources and layers, the gesture flags and the
// listeners. Camera changes apply at once (animations finish immediately). Touches on the MapView reach
// it: a tap calls the map click listeners, a one-finger drag pans, a pinch zooms (through the real
// com.mapbox.android.gestures detectors). queryRenderedFeatures hit-tests the Point features of the
// named layers against their filters.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.mapbox.android.gestures.AndroidGesturesManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.StandardScaleGestureDetector;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MapboxMap {
    /** Radius, in dp, around a queried point within which a Point feature counts as hit. */
    static final float HIT_RADIUS_DP = 24;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;
    private final List<OnMoveListener> moveListeners = new CopyOnWriteArrayList<>();
    private final List<OnScaleListener> scaleListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new CopyOnWriteArrayList<>();
    private final List<OnMapClickListener> mapClickListeners = new CopyOnWriteArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private Style style;
    private LocationComponent locationComponent;
    private AndroidGesturesManager gesturesManager;
    private float downX;
    private float downY;
    private boolean tapCandidate;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(this, mapView);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** Moves the camera at once, then calls onFinish. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        setCamera(update.getCameraPosition(this));
        if (callback != null) {
            callback.onFinish();
        }
    }

    void setCamera(CameraPosition position) {
        // Tilt and bearing are always reset to 0 here; the SDK keeps them.
        cameraPosition = new CameraPosition(position.target, Projection.clampZoom(position.zoom), 0, 0);
        for (OnCameraMoveListener listener : cameraMoveListeners) {
            listener.onCameraMove();
        }
    }

    /** Replaces the style with an empty one of this URI and calls the callback at once. */
    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        style = new Style(uri);
        if (callback != null) {
            callback.onStyleLoaded(style);
        }
    }

    /** Null until a style has been set. */
    public Style getStyle() {
        return style;
    }

    public LocationComponent getLocationComponent() {
        if (locationComponent == null) {
            locationComponent = new LocationComponent();
        }
        return locationComponent;
    }

    public AndroidGesturesManager getGesturesManager() {
        if (gesturesManager == null) {
            gesturesManager = new AndroidGesturesManager(mapView.getContext());
            gesturesManager.setMoveGestureListener(new MoveGestureDetector.OnMoveGestureListener() {
                @Override
                public boolean onMoveBegin(MoveGestureDetector detector) {
                    if (!uiSettings.isScrollGesturesEnabled()) {
                        return false;
                    }
                    for (OnMoveListener listener : moveListeners) {
                        listener.onMoveBegin(detector);
                    }
                    return true;
                }

                @Override
                public boolean onMove(MoveGestureDetector detector, float distanceX, float distanceY) {
                    if (!uiSettings.isScrollGesturesEnabled()) {
                        return false;
                    }
                    panBy(distanceX, distanceY);
                    for (OnMoveListener listener : moveListeners) {
                        listener.onMove(detector);
                    }
                    return true;
                }

                @Override
                public void onMoveEnd(MoveGestureDetector detector, float velocityX, float velocityY) {
                    for (OnMoveListener listener : moveListeners) {
                        listener.onMoveEnd(detector);
                    }
                }
            });
            gesturesManager.setStandardScaleGestureListener(new StandardScaleGestureDetector.StandardOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(StandardScaleGestureDetector detector) {
                    if (!uiSettings.isZoomGesturesEnabled()) {
                        return false;
                    }
                    for (OnScaleListener listener : scaleListeners) {
                        listener.onScaleBegin(detector);
                    }
                    return true;
                }

                @Override
                public boolean onScale(StandardScaleGestureDetector detector) {
                    if (!uiSettings.isZoomGesturesEnabled()) {
                        return false;
                    }
                    // Zooms about the focal point: the place under the fingers stays under them.
                    PointF focal = detector.getFocalPoint();
                    LatLng anchor = projection.fromScreenLocation(focal);
                    setCamera(new CameraPosition(cameraPosition.target,
                        cameraPosition.zoom + Math.log(detector.getScaleFactor()) / Math.log(2), 0, 0));
                    PointF moved = projection.toScreenLocation(anchor);
                    panBy(moved.x - focal.x, moved.y - focal.y);
                    for (OnScaleListener listener : scaleListeners) {
                        listener.onScale(detector);
                    }
                    return true;
                }

                @Override
                public void onScaleEnd(StandardScaleGestureDetector detector, float velocityX, float velocityY) {
                    for (OnScaleListener listener : scaleListeners) {
                        listener.onScaleEnd(detector);
                    }
                }
            });
        }
        return gesturesManager;
    }

    /** Moves the camera so that the content shifts by minus (dx, dy) pixels. */
    private void panBy(float dx, float dy) {
        PointF center = new PointF((float) projection.width() / 2 + dx, (float) projection.height() / 2 + dy);
        setCamera(new CameraPosition(projection.fromScreenLocation(center), cameraPosition.zoom, 0, 0));
    }

    /** Touches of the MapView: a tap (down and up within the touch slop, one finger) is a map click. */
    boolean onTouchEvent(MotionEvent event) {
        getGesturesManager().onTouchEvent(event);
        float slop = ViewConfiguration.get(mapView.getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapCandidate = true;
                break;
            case MotionEvent.ACTION_MOVE:
                tapCandidate &= Math.hypot(event.getX() - downX, event.getY() - downY) <= slop;
                break;
            case MotionEvent.ACTION_UP:
                if (tapCandidate && Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
                    notifyMapClick(projection.fromScreenLocation(new PointF(event.getX(), event.getY())));
                }
                tapCandidate = false;
                break;
            default: // a second finger or a cancel ends the tap
                tapCandidate = false;
        }
        return true;
    }

    /** Calls the click listeners in order until one returns true. */
    boolean notifyMapClick(LatLng point) {
        for (OnMapClickListener listener : mapClickListeners) {
            if (listener.onMapClick(point)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Point features of the given layers (all layers when none is given), top-most layer first,
     * that pass the layer's filter, lie in a visible layer and are drawn within HIT_RADIUS_DP of the
     * point; within a layer the nearest comes first.
     */
    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        List<Feature> result = new ArrayList<>();
        if (style == null) {
            return result;
        }
        List<Layer> layers = style.getLayers();
        Collections.reverse(layers);
        double radius = HIT_RADIUS_DP * mapView.getContext().getResources().getDisplayMetrics().density;
        for (Layer layer : layers) {
            Source source = style.getSource(layer.getSourceId());
            if ((layerIds.length > 0 && !Arrays.asList(layerIds).contains(layer.getId()))
                || "none".equals(layer.getVisibility().value) || !(source instanceof GeoJsonSource)) {
                continue;
            }
            List<Feature> hits = new ArrayList<>();
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(layer.getFilter())) {
                if (feature.geometry() instanceof Point && distance(feature, point) <= radius) {
                    hits.add(feature);
                }
            }
            Collections.sort(hits, (a, b) -> Double.compare(distance(a, point), distance(b, point)));
            result.addAll(hits);
        }
        return result;
    }

    private double distance(Feature feature, PointF point) {
        Point geometry = (Point) feature.geometry();
        PointF screen = projection.toScreenLocation(new LatLng(geometry.latitude(), geometry.longitude()));
        return Math.hypot(screen.x - point.x, screen.y - point.y);
    }

    public void addOnMoveListener(OnMoveListener listener) {
        moveListeners.add(listener);
    }

    public void addOnScaleListener(OnScaleListener listener) {
        scaleListeners.add(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    public interface OnMoveListener {
        void onMoveBegin(MoveGestureDetector detector);

        void onMove(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public interface OnScaleListener {
        void onScaleBegin(StandardScaleGestureDetector detector);

        void onScale(StandardScaleGestureDetector detector);

        void onScaleEnd(StandardScaleGestureDetector detector);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }
}
