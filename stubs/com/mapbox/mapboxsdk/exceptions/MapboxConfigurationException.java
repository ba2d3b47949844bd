// Stand-in for com.mapbox.mapboxsdk.exceptions.MapboxConfigurationException of the Mapbox Maps SDK 9.x.
package com.mapbox.mapboxsdk.exceptions;

public class MapboxConfigurationException extends RuntimeException {
    public MapboxConfigurationException() {
        super("\nUsing MapView requires calling Mapbox.getInstance(Context context, String accessToken) before "
            + "inflating or creating the view.");
    }
}
