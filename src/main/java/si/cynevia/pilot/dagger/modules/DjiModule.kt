/*
 * Provides the DJI event bus, created once per component.
 */
package si.cynevia.pilot.dagger.modules

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import si.cynevia.pilot.bus.dji.DjiBus

@Module
class DjiModule {

    @Provides
    @Singleton
    fun provideDjiBus(): DjiBus {
        return DjiBus()
    }
}
