/*
 * Dagger component that assembles the app's object graph from five modules and hands it to
 * framework-created classes that cannot receive constructor arguments. Screens, an activity, a
 * service, custom views and a fragment call the matching inject overload to have their fields
 * filled. Because the component is singleton-scoped, each @Singleton binding is created once per
 * component instance and shared by everything injected through it. One provision method returns
 * the mission editor bus directly to callers that have no injection point.
 */
package si.cynevia.pilot.dagger.components

import dagger.Component
import javax.inject.Singleton
import si.cynevia.pilot.activities.navigation.screens.appSettings.AppSettingsScreen
import si.cynevia.pilot.activities.navigation.screens.freeFlight.FreeFlightScreen
import si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectListScreen
import si.cynevia.pilot.activities.navigation.screens.missionEditor.MissionEditorScreen
import si.cynevia.pilot.activities.navigation.screens.missionSelect.MissionSelectScreen
import si.cynevia.pilot.activities.navigation.screens.tutorial.TutorialScreen
import si.cynevia.pilot.billing.BillingActivity
import si.cynevia.pilot.bus.missionEditor.MissionEditorBus
import si.cynevia.pilot.dagger.modules.AppModule
import si.cynevia.pilot.dagger.modules.DjiModule
import si.cynevia.pilot.dagger.modules.MapboxModule
import si.cynevia.pilot.dagger.modules.MissionModule
import si.cynevia.pilot.dagger.modules.PersistenceModule
import si.cynevia.pilot.dji.DjiService
import si.cynevia.pilot.droneStatusBar.DroneStatusBar
import si.cynevia.pilot.freeFlightMissionControls.FreeFlightMissionControl
import si.cynevia.pilot.missionEditor.distance.DistanceView
import si.cynevia.pilot.missionEditor.statistics.StatisticsView
import si.cynevia.pilot.missionSettings.CameraSettingsFragment
import si.cynevia.pilot.missionSettings.MissionSettingsView
import si.cynevia.pilot.missionSettings.components.EditableAltitudeView
import si.cynevia.pilot.missionSettings.components.TitledAltitudeView
import si.cynevia.pilot.missionSettings.components.TitledSpeedSeekBarView

/**
 * The graph draws on these modules only; a type needed by an injected class must be provided by
 * one of them or have an injectable constructor.
 */
@Component(modules = [
    AppModule::class,
    DjiModule::class,
    MapboxModule::class,
    MissionModule::class,
    PersistenceModule::class
])
@Singleton
interface MainComponent {
    /**
     * Dagger injects only the members declared on the parameter's static type, so each newly
     * injected class needs its own overload here.
     */
    fun inject(appSettingsScreen: AppSettingsScreen)
    fun inject(freeFlightScreen: FreeFlightScreen)
    fun inject(projectListScreen: ProjectListScreen)
    fun inject(missionEditorScreen: MissionEditorScreen)
    fun inject(missionSelectScreen: MissionSelectScreen)
    fun inject(tutorialScreen: TutorialScreen)
    fun inject(billingActivity: BillingActivity)

    fun inject(djiService: DjiService)

    /**
     * Views and the fragment below get their dependencies through the same instance, so they see
     * the same buses as the screens.
     */
    fun inject(droneStatusBar: DroneStatusBar)
    fun inject(freeFlightMissionControl: FreeFlightMissionControl)
    fun inject(distanceView: DistanceView)
    fun inject(statisticsView: StatisticsView)
    fun inject(cameraSettingsFragment: CameraSettingsFragment)
    fun inject(missionSettingsView: MissionSettingsView)
    fun inject(editableAltitudeView: EditableAltitudeView)
    fun inject(altitudeView: TitledAltitudeView)
    fun inject(titledSpeedSeekBarView: TitledSpeedSeekBarView)

    /** For the dome chooser dialog, which the system may re-create with no arguments. */
    fun missionEditorBus(): MissionEditorBus
}
