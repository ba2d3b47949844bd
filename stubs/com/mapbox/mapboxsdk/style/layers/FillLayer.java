// Stand-in for com.mapbox.mapboxsdk.style.layers.FillLayer of the Mapbox Maps SDK for Android 9.x.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class FillLayer extends Layer {
    public FillLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public FillLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    /** Replaces the previous filter, so of chained calls the last one wins. */
    public FillLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }
}
