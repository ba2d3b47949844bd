/*
 * Mapbox event bus in which publish feeds one shared PublishRelay and listen filters that stream
 * by type.
 */
package si.cynevia.pilot.bus.mapbox

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import si.cynevia.pilot.bus.mapbox.events.MapboxCommunicationEvent

class MapboxBus {

    /**
     * Replays nothing, so listeners miss any events published before they subscribe.
     */
    private val publisher = PublishRelay.create<MapboxCommunicationEvent>()

    fun publish(event: MapboxCommunicationEvent) {
        publisher.accept(event)
    }

    // Emits only the published events of the given type.
    fun <T : MapboxCommunicationEvent> listen(eventType: Class<T>): Observable<T> {
        return publisher.ofType(eventType)
    }
}
