package si.cynevia.pilot.missionEditor

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import java.lang.ref.WeakReference
import java.util.Collections

// Helper class which is able to contain all the features shown on
// the Mapbox map in the same instance, so they can be drawn at once with
// an iteration over all the lists which contain them
class FeatureCollector {

    private var weakSource: WeakReference<GeoJsonSource>? = null
    private val featuresMap = mutableMapOf<String, List<Feature>>()
    private val features = mutableListOf<Feature>()
    /**
     * Built once over the features list; both redraw methods refill that same list and pass this
     * wrapper to the source.
     */
    private val featureCollection = FeatureCollection.fromFeatures(features)

    // Adds a feature to the FeatureCollector object
    fun addFeature(id: String, feature: Feature) {
        addFeatures(id, Collections.singletonList(feature))
    }

    // Adds multiple features which are grouped inside a single collection
    fun addFeatures(id: String, features: List<Feature>) {
        // Replaces any group already stored under this id. An existing id keeps its original place
        // in the iteration order.
        featuresMap[id] = features
    }

    // Removes a feature or a features collection from the FeatureCollector object
    fun removeFeatures(id: String) {
        // Unknown ids are ignored.
        if (featuresMap.containsKey(id)) featuresMap.remove(id)
    }

    // Updates the source and redraws the features
    fun redraw() {
        // The weak reference prevents the FeatureCollector from holding strong references
        if (weakSource != null) weakSource!!.get()?.let { geoJsonSource ->
            // Clears all the previous features
            features.clear()
            // Add every feature for each collection
            for ((_, innerFeatures) in featuresMap) {
                // mutableMapOf keeps insertion order, so groups are appended in the order they
                // were first added.
                features.addAll(innerFeatures)
            }

            // Updates the featureCollection which wraps the features added above
            geoJsonSource.setGeoJson(featureCollection)
        }
    }
    // Updates the source and redraws the features, excluding the ones specified
    fun redraw(filter: List<String>) {
        if (weakSource != null) weakSource!!.get()?.let { geoJsonSource ->
            // Clears all the previous features
            features.clear()
            // Add every feature for each collection
            for (key in featuresMap.keys) {
                // The filter holds group ids to skip. Ids that are not stored have no effect.
                if (!filter.contains(key)) {
                    features.addAll(featuresMap[key]!!)
                }
            }

            geoJsonSource.setGeoJson(featureCollection)
        }
    }

    /**
     * With clearCollection false, the stored groups survive and are sent to the new source on the
     * next redraw. Nothing is drawn until redraw is called.
     */
    fun setGeoJsonSource(source: GeoJsonSource, clearCollection: Boolean) {
        if (clearCollection) {
            features.clear()
            featuresMap.clear()
        }
        weakSource = WeakReference(source)
    }
    fun clearSource(clearCollection: Boolean) {
        if (clearCollection) {
            features.clear()
            featuresMap.clear()
        }
        if (weakSource != null) weakSource!!.clear()
        // Drops the reference so a new source can be set later
        weakSource = null
    }
}
