/*
 * Event bus in which publish feeds one shared PublishRelay and listen filters that stream by type.
 */
package si.cynevia.pilot.bus.global

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import si.cynevia.pilot.bus.global.events.GlobalCommunicationEvent

class GlobalBus {

    /**
     * The relay replays nothing, so listeners get only events published after they subscribe.
     */
    private val publisher = PublishRelay.create<GlobalCommunicationEvent>()

    fun publish(event: GlobalCommunicationEvent) {
        publisher.accept(event)
    }

    // Emits only the published events of the given type.
    fun <T : GlobalCommunicationEvent> listen(eventType: Class<T>): Observable<T> {
        return publisher.ofType(eventType)
    }
}
