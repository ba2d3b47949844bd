/*
 * Sets up process-wide state at startup. It installs a helper when the base context attaches, then
 * publishes itself as a static instance, builds the Dagger MainComponent from five modules and
 * initializes Mapbox in onCreate.
 */
package si.cynevia.pilot

import android.app.Application
import android.content.Context

import com.mapbox.mapboxsdk.Mapbox
import com.secneo.sdk.Helper

import si.cynevia.pilot.dagger.components.DaggerMainComponent
import si.cynevia.pilot.dagger.components.MainComponent
import si.cynevia.pilot.dagger.modules.AppModule
import si.cynevia.pilot.dagger.modules.DjiModule
import si.cynevia.pilot.dagger.modules.MapboxModule
import si.cynevia.pilot.dagger.modules.MissionModule
import si.cynevia.pilot.dagger.modules.PersistenceModule

class PilotApplication : Application() {

  companion object {
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var instance: PilotApplication
  }

  lateinit var mainComponent: MainComponent

  override fun attachBaseContext(base: Context) {
    super.attachBaseContext(base)
    // attachBaseContext runs before onCreate, so this install completes before the component and
    // Mapbox are set up.
    Helper.install(this)
  }

  override fun onCreate() {
    super.onCreate()
    instance = this

    // Application module
    mainComponent = DaggerMainComponent.builder()
        .appModule(AppModule(this))
        .missionModule(MissionModule())
        .mapboxModule(MapboxModule())
        .djiModule(DjiModule())
        .persistenceModule(PersistenceModule(this))
        .build()
    // The Mapbox access token comes from string resources.
    Mapbox.getInstance(applicationContext, getString(R.string.mapbox_access_token))
  }

}
