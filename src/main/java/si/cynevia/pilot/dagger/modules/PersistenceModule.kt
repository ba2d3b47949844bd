package si.cynevia.pilot.dagger.modules

import android.app.Application
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import si.cynevia.pilot.persistence.PilotDatabase

@Module
class PersistenceModule(private val application: Application) {

    /**
     * The one "pilot" database of PilotDatabase.getDatabase(), built with the migrations from
     * version 1; allowMainThreadQueries lets Room run queries on the UI thread instead of throwing.
     */
    @Provides
    @Singleton
    fun provideDatabase(): PilotDatabase {
        return PilotDatabase.getDatabase()
    }

}
