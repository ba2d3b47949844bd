/*
 * Provides the map event bus and the feature collector, each created once per component and shared
 * by all injected classes.
 */
package si.cynevia.pilot.dagger.modules

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import si.cynevia.pilot.bus.mapbox.MapboxBus
import si.cynevia.pilot.missionEditor.FeatureCollector

@Module
class MapboxModule {

    @Provides
    @Singleton
    fun provideMapboxBus(): MapboxBus {
        return MapboxBus()
    }

    @Provides
    @Singleton
    fun provideFeatureCollector(): FeatureCollector {
        return FeatureCollector()
    }
}
