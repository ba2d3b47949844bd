package si.cynevia.pilot

import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

/**
 * A style change drops its layers, so implementers keep their own layer state and rebuild it in
 * reAttachLayers.
 */
interface MapboxObserver {

  /**
   * Called when the mapbox map is ready.
   */
  fun onMapboxReady(mapView: MapView, mapboxMap: MapboxMap)

  /**
   * Called every time the mapbox style is changed.
   */
  fun reAttachLayers(style: Style)

  /**
   * Called every time the mapbox style is changed.
   * Used to detach layers that are not styled.
   */
  fun detachLayers(style: Style)

  /**
   * Called when the mapbox map is destroyed.
   */
  fun onMapboxDestroy()

}
