// Stand-in for com.mapbox.mapboxsdk.style.layers.LineLayer of the Mapbox Maps SDK for Android 9.x.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class LineLayer extends Layer {
    public LineLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public LineLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    /** Replaces the previous filter, so of chained calls the last one wins. */
    public LineLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }
}
