/*
 * Passes events through one shared relay; listeners receive only events of the requested class or
 * its subclasses.
 */
package si.cynevia.pilot.bus.dji

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class DjiBus {
  private val publisher: PublishRelay<DjiCommunicationEvent> = PublishRelay.create()

  fun publish(event: DjiCommunicationEvent) {
    publisher.accept(event)
  }

  fun <T : DjiCommunicationEvent> listen(eventType: Class<T>): Observable<T> {
    // Subscribers see only events published after they subscribe.
    return publisher.ofType(eventType)
  }
}
