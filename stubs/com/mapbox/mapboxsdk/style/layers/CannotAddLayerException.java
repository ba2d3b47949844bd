// Stand-in for com.mapbox.mapboxsdk.style.layers.CannotAddLayerException of the Mapbox Maps SDK 9.x.
package com.mapbox.mapboxsdk.style.layers;

public class CannotAddLayerException extends RuntimeException {
    public CannotAddLayerException(String message) {
        super(message);
    }
}
