package si.cynevia.pilot.dagger.modules

import android.app.Application
import androidx.room.Room
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import si.cynevia.pilot.persistence.PilotDatabase

@Module
class PersistenceModule(private val application: Application) {

    /**
     * Renaming "pilot" opens a new empty database file. allowMainThreadQueries lets Room run
     * queries on the UI thread instead of throwing.
     */
    @Provides
    @Singleton
    fun provideDatabase(): PilotDatabase {
        return Room.databaseBuilder(
            application.applicationContext,
            PilotDatabase::class.java,
            "pilot"
        ).allowMainThreadQueries().build()
    }

}
