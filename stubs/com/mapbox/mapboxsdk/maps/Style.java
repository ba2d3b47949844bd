// Stand-in for com.mapbox.mapboxsdk.maps.Style of the Mapbox Maps SDK for Android 9.x: the style URI and
// the sources, layers (in drawing order, bottom first) and images added to it. No style JSON is fetched.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.style.layers.CannotAddLayerException;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.CannotAddSourceException;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {
    public static final String MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v11";
    public static final String OUTDOORS = "mapbox://styles/mapbox/outdoors-v11";
    public static final String SATELLITE = "mapbox://styles/mapbox/satellite-v9";

    private final String uri;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /**
     * In the SDK a Style throws IllegalStateException once a newer style has replaced it; this
     * stub keeps accepting sources, layers and images on a replaced Style.
     */
    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            throw new CannotAddSourceException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    public void addLayer(Layer layer) {
        if (getLayer(layer.getId()) != null) {
            throw new CannotAddLayerException("Layer " + layer.getId() + " already exists");
        }
        layers.add(layer);
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public boolean removeLayer(Layer layer) {
        return layers.remove(layer);
    }

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}
