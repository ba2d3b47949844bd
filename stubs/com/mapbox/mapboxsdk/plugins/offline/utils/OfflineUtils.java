// Stand-in for com.mapbox.mapboxsdk.plugins.offline.utils.OfflineUtils of the Mapbox offline plugin.
package com.mapbox.mapboxsdk.plugins.offline.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class OfflineUtils {
    /** The UTF-8 bytes of {"FIELD_REGION_NAME": regionName}, the metadata the plugin stores with a region. */
    public static byte[] convertRegionName(String regionName) {
        try {
            JSONObject json = new JSONObject();
            json.put("FIELD_REGION_NAME", regionName);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null;
        }
    }
}
