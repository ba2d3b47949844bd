/*
 * Provides the three mission buses and the storage helper, each once per component, so editor,
 * settings and statistics classes that share the component publish and listen on the same
 * instances.
 */
package si.cynevia.pilot.dagger.modules

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import si.cynevia.pilot.bus.missionEditor.MissionEditorBus
import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus
import si.cynevia.pilot.persistence.PilotDatabase
import si.cynevia.pilot.storage.MissionStorageHelper

@Module
class MissionModule {
    @Provides
    @Singleton
    fun providesMissionEditorBus(): MissionEditorBus {
        return MissionEditorBus()
    }

    @Provides
    @Singleton
    fun provideMissionSettingsBus(): MissionSettingsBus {
        return MissionSettingsBus()
    }

    @Provides
    @Singleton
    fun provideMissionStatisticsBus(): MissionStatisticsBus {
        return MissionStatisticsBus()
    }

    /**
     * The database comes from PersistenceModule, so that module must stay in the component for
     * this binding to resolve.
     */
    @Provides
    @Singleton
    fun provideMissionStorageHelper(
        database: PilotDatabase
    ): MissionStorageHelper {
        return MissionStorageHelper(database)
    }
}
