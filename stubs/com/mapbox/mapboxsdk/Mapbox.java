// Stand-in for com.mapbox.mapboxsdk.Mapbox of the Mapbox Maps SDK for Android 9.x: keeps the application
// context and the access token. The token is only stored; the stand-in makes no network requests.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;
    private final Context context;
    private String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                accessToken);
        } else {
            instance.accessToken = accessToken;
        }
        return instance;
    }

    public static synchronized boolean hasInstance() {
        return instance != null;
    }
}
