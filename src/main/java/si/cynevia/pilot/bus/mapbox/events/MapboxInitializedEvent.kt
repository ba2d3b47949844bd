/*
 * Holds MapView and MapboxMap as weak references, so listeners must handle get() returning null.
 */
package si.cynevia.pilot.bus.mapbox.events

import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import java.lang.ref.WeakReference

data class MapboxInitializedEvent(val weakMapView: WeakReference<MapView>, val weakMapbox: WeakReference<MapboxMap>) : MapboxCommunicationEvent
