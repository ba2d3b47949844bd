/*
 * Passes mission-settings events from any publisher to subscribers through one relay. Each
 * listener gets only events of the requested class that are published after it subscribes.
 */
package si.cynevia.pilot.bus.missionSettings

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent

class MissionSettingsBus {

    private val publisher = PublishRelay.create<MissionSettingsEvent>()

    fun publish(event: MissionSettingsEvent) {
        publisher.accept(event)
    }

    fun <T : MissionSettingsEvent> listen(eventType: Class<T>): Observable<T> {
        return publisher.ofType(eventType)
    }

}
