/*
 * Relays editor events to current subscribers; events published before a listener subscribes are
 * not replayed.
 */
package si.cynevia.pilot.bus.missionEditor

import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable

import si.cynevia.pilot.bus.missionEditor.events.MissionEditorCommunicationEvent

class MissionEditorBus {
    private val publisher = PublishRelay.create<MissionEditorCommunicationEvent>()

    fun publish(event: MissionEditorCommunicationEvent) {
        publisher.accept(event)
    }

    /**
     * ofType also passes subclasses of eventType, cast to T.
     */
    fun <T : MissionEditorCommunicationEvent> listen(eventType: Class<T>): Observable<T> =
        publisher.ofType(eventType)
}
