// Stand-in for com.mapbox.mapboxsdk.maps.Projection of the Mapbox Maps SDK for Android 9.x: Web Mercator at
// the camera's zoom and target, 512 dp tiles (512 * density px), north up, over the MapView's size (the
// display size while the view has none yet).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.util.DisplayMetrics;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

public class Projection {
    static final double TILE_SIZE = 512;
    static final double MIN_ZOOM = 0;
    static final double MAX_ZOOM = 25.5;
    private static final double MAX_MERCATOR_LATITUDE = 85.051128779806604;

    private final MapboxMap mapboxMap;
    private final MapView mapView;

    Projection(MapboxMap mapboxMap, MapView mapView) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double[] center = project(camera.target, camera.zoom);
        double[] point = project(location, camera.zoom);
        return new PointF((float) (width() / 2 + point[0] - center[0]), (float) (height() / 2 + point[1] - center[1]));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double[] center = project(camera.target, camera.zoom);
        return unproject(center[0] + point.x - width() / 2, center[1] + point.y - height() / 2, camera.zoom);
    }

    public VisibleRegion getVisibleRegion() {
        float w = (float) width();
        float h = (float) height();
        LatLng farLeft = fromScreenLocation(new PointF(0, 0));
        LatLng farRight = fromScreenLocation(new PointF(w, 0));
        LatLng nearLeft = fromScreenLocation(new PointF(0, h));
        LatLng nearRight = fromScreenLocation(new PointF(w, h));
        return new VisibleRegion(farLeft, farRight, nearLeft, nearRight,
            LatLngBounds.from(farLeft.getLatitude(), farRight.getLongitude(), nearLeft.getLatitude(), farLeft.getLongitude()));
    }

    /** The camera that shows the bounds as large as fits inside the view less padding (left, top, right, bottom). */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double[] northWest = project(new LatLng(bounds.getLatNorth(), bounds.getLonWest()), 0);
        double[] southEast = project(new LatLng(bounds.getLatSouth(), bounds.getLonEast()), 0);
        double availableWidth = Math.max(1, width() - padding[0] - padding[2]);
        double availableHeight = Math.max(1, height() - padding[1] - padding[3]);
        double scaleX = availableWidth / (southEast[0] - northWest[0]);
        double scaleY = availableHeight / (southEast[1] - northWest[1]);
        double zoom = clampZoom(Math.log(Math.min(scaleX, scaleY)) / Math.log(2));
        double scale = Math.pow(2, zoom);
        // The middle of the bounds goes to the middle of the padded area.
        double centerX = (northWest[0] + southEast[0]) / 2 * scale - (padding[0] + availableWidth / 2 - width() / 2);
        double centerY = (northWest[1] + southEast[1]) / 2 * scale - (padding[1] + availableHeight / 2 - height() / 2);
        return new CameraPosition(unproject(centerX, centerY, zoom), zoom, 0, 0);
    }

    static double clampZoom(double zoom) {
        return Double.isNaN(zoom) ? MAX_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private double worldSize(double zoom) {
        return TILE_SIZE * density() * Math.pow(2, zoom);
    }

    private double[] project(LatLng latLng, double zoom) {
        double size = worldSize(zoom);
        double lat = Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, latLng.getLatitude()));
        double x = (latLng.getLongitude() + 180) / 360 * size;
        double y = (0.5 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) / (2 * Math.PI)) * size;
        return new double[] {x, y};
    }

    private LatLng unproject(double x, double y, double zoom) {
        double size = worldSize(zoom);
        double lng = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }

    private DisplayMetrics metrics() {
        return mapView.getContext().getResources().getDisplayMetrics();
    }

    private double density() {
        return metrics().density;
    }

    double width() {
        return mapView.getWidth() > 0 ? mapView.getWidth() : metrics().widthPixels;
    }

    double height() {
        return mapView.getHeight() > 0 ? mapView.getHeight() : metrics().heightPixels;
    }
}
