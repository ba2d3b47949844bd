// Stand-in for com.mapbox.mapboxsdk.style.sources.GeoJsonSource of the Mapbox Maps SDK for Android 9.x.
// Keeps a copy of the feature list given to each setGeoJson call (callers reuse and mutate the list).
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoJsonSource extends Source {
    private List<Feature> features = Collections.emptyList();

    public GeoJsonSource(String id) {
        super(id);
    }

    public void setGeoJson(FeatureCollection featureCollection) {
        List<Feature> given = featureCollection == null ? null : featureCollection.features();
        features = given == null ? Collections.<Feature>emptyList()
            : Collections.unmodifiableList(new ArrayList<>(given));
    }

    /** The features of the last setGeoJson call that match the filter (all of them for null). */
    public List<Feature> querySourceFeatures(Expression filter) {
        if (filter == null) {
            // The real source returns only loaded tiles' features, clipped, possibly duplicated.
            return features;
        }
        List<Feature> result = new ArrayList<>();
        for (Feature feature : features) {
            if (filter.matches(feature)) {
                result.add(feature);
            }
        }
        return result;
    }
}
