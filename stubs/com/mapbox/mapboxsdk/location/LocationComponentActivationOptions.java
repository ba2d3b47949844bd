// Stand-in for com.mapbox.mapboxsdk.location.LocationComponentActivationOptions of the Mapbox Maps SDK 9.x.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public class LocationComponentActivationOptions {
    private final Context context;
    private final Style style;

    private LocationComponentActivationOptions(Context context, Style style) {
        this.context = context;
        this.style = style;
    }

    public static Builder builder(Context context, Style style) {
        return new Builder(context, style);
    }

    public Context context() {
        return context;
    }

    public static class Builder {
        private final Context context;
        private final Style style;

        public Builder(Context context, Style style) {
            this.context = context;
            this.style = style;
        }

        public LocationComponentActivationOptions build() {
            // The SDK's build() also throws when the style is not fully loaded; this stub checks
            // only for a null style, since its Style has no loading state.
            if (style == null) {
                throw new NullPointerException("Style in LocationComponentActivationOptions is null.");
            }
            return new LocationComponentActivationOptions(context, style);
        }
    }
}
