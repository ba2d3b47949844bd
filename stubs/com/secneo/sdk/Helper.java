// Stand-in for com.secneo.sdk.Helper of the DJI Mobile SDK aar: the real one unpacks and loads the encrypted SDK;
// the stand-in SDK is plain classes, so there is nothing to load.
package com.secneo.sdk;

import android.app.Application;

public class Helper {
    public static void install(Application application) {
    }
}
