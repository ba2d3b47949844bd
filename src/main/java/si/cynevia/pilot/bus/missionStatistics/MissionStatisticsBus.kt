/*
 * Routes statistics events: publish feeds one shared PublishRelay, and listen narrows it by class.
 * Subscribers get only events published after subscribing, and the relay never completes or
 * errors.
 */
package si.cynevia.pilot.bus.missionStatistics

import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable

import si.cynevia.pilot.bus.missionStatistics.events.MissionStatisticsEvent

class MissionStatisticsBus {

    private val publisher: PublishRelay<MissionStatisticsEvent> = PublishRelay.create()

    fun publish(event: MissionStatisticsEvent) {
        publisher.accept(event)
    }

    /**
     * ofType also passes subclasses of eventType, cast to T.
     */
    fun <T : MissionStatisticsEvent> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)

}
