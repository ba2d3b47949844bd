// Stand-in for com.mapbox.mapboxsdk.style.sources.CannotAddSourceException of the Mapbox Maps SDK 9.x.
package com.mapbox.mapboxsdk.style.sources;

public class CannotAddSourceException extends RuntimeException {
    public CannotAddSourceException(String message) {
        super(message);
    }
}
