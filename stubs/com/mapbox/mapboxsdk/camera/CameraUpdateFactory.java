// Stand-in for com.mapbox.mapboxsdk.camera.CameraUpdateFactory of the Mapbox Maps SDK for Android 9.x.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return map -> {
            CameraPosition current = map.getCameraPosition();
            // Bearing and tilt always become 0 here, unlike the SDK, which keeps them.
            return new CameraPosition(position.target != null ? position.target : current.target,
                position.zoom >= 0 ? position.zoom : current.zoom, 0, 0);
        };
    }

    /** Fits the bounds into the map view less the padding (pixels), centred in the padded area. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingLeft, final int paddingTop,
                                               final int paddingRight, final int paddingBottom) {
        return map -> map.getProjection().getCameraForLatLngBounds(bounds,
            new int[] {paddingLeft, paddingTop, paddingRight, paddingBottom});
    }
}
