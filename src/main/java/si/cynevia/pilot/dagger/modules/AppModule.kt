/*
 * Binds application-wide objects built from the Application handed in at construction: the
 * context, one private preferences file, the settings wrapper over it, and the global bus, each
 * created once per component.
 */
package si.cynevia.pilot.dagger.modules

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import si.cynevia.pilot.bus.global.GlobalBus
import si.cynevia.pilot.helpers.AppSettings

@Module
class AppModule(private val application: Application) {
    @Provides
    @Singleton
    fun provideApplicationContext(): Context = application

    @Provides
    @Singleton
    fun provideSharedPreference(): SharedPreferences {
        // Changing this file name makes the app read a different, initially empty preferences
        // file.
        val sharedPref = "shared pref"
        return application.getSharedPreferences(sharedPref, Context.MODE_PRIVATE)
    }

    /**
     * The settings wrapper gets the same singleton preferences instance, so both read and write
     * the same file.
     */
    @Provides
    @Singleton
    fun provideAppSettings(
        sharedPreferences: SharedPreferences
    ): AppSettings = AppSettings(sharedPreferences)

    @Provides
    @Singleton
    fun provideGlobalBus(): GlobalBus {
        return GlobalBus()
    }
}
