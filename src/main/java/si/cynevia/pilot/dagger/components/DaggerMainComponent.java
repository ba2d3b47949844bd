/*
 * Wires the app's shared buses, settings, shared preferences, feature collector, database and
 * mission storage helper into the screens, views, service and activity that ask for them. The
 * Builder gathers module instances, and build() creates the component. The constructor then runs
 * initialize, which wraps each module factory in a DoubleCheck provider, so each dependency is
 * created at most once per component, on its first get(), and that one object is shared by every
 * injection target. Each public inject overload hands its target to a private inject helper, which
 * sets the target's members through that type's MembersInjector.
 */
package si.cynevia.pilot.dagger.components;

import android.content.SharedPreferences;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import si.cynevia.pilot.activities.navigation.screens.appSettings.AppSettingsScreen;
import si.cynevia.pilot.activities.navigation.screens.appSettings.AppSettingsScreen_MembersInjector;
import si.cynevia.pilot.activities.navigation.screens.freeFlight.FreeFlightScreen;
import si.cynevia.pilot.activities.navigation.screens.freeFlight.FreeFlightScreen_MembersInjector;
import si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectListScreen;
import si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectListScreen_MembersInjector;
import si.cynevia.pilot.activities.navigation.screens.missionEditor.MissionEditorScreen;
import si.cynevia.pilot.activities.navigation.screens.missionEditor.MissionEditorScreen_MembersInjector;
import si.cynevia.pilot.activities.navigation.screens.missionSelect.MissionSelectScreen;
import si.cynevia.pilot.activities.navigation.screens.missionSelect.MissionSelectScreen_MembersInjector;
import si.cynevia.pilot.activities.navigation.screens.tutorial.TutorialScreen;
import si.cynevia.pilot.billing.BillingActivity;
import si.cynevia.pilot.billing.BillingActivity_MembersInjector;
import si.cynevia.pilot.bus.dji.DjiBus;
import si.cynevia.pilot.bus.global.GlobalBus;
import si.cynevia.pilot.bus.missionEditor.MissionEditorBus;
import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus;
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus;
import si.cynevia.pilot.dagger.modules.AppModule;
import si.cynevia.pilot.dagger.modules.AppModule_ProvideAppSettingsFactory;
import si.cynevia.pilot.dagger.modules.AppModule_ProvideGlobalBusFactory;
import si.cynevia.pilot.dagger.modules.AppModule_ProvideSharedPreferenceFactory;
import si.cynevia.pilot.dagger.modules.DjiModule;
import si.cynevia.pilot.dagger.modules.DjiModule_ProvideDjiBusFactory;
import si.cynevia.pilot.dagger.modules.MapboxModule;
import si.cynevia.pilot.dagger.modules.MapboxModule_ProvideFeatureCollectorFactory;
import si.cynevia.pilot.dagger.modules.MissionModule;
import si.cynevia.pilot.dagger.modules.MissionModule_ProvideMissionSettingsBusFactory;
import si.cynevia.pilot.dagger.modules.MissionModule_ProvideMissionStatisticsBusFactory;
import si.cynevia.pilot.dagger.modules.MissionModule_ProvideMissionStorageHelperFactory;
import si.cynevia.pilot.dagger.modules.MissionModule_ProvidesMissionEditorBusFactory;
import si.cynevia.pilot.dagger.modules.PersistenceModule;
import si.cynevia.pilot.dagger.modules.PersistenceModule_ProvideDatabaseFactory;
import si.cynevia.pilot.dji.DjiService;
import si.cynevia.pilot.dji.DjiService_MembersInjector;
import si.cynevia.pilot.droneStatusBar.DroneStatusBar;
import si.cynevia.pilot.droneStatusBar.DroneStatusBar_MembersInjector;
import si.cynevia.pilot.freeFlightMissionControls.FreeFlightMissionControl;
import si.cynevia.pilot.freeFlightMissionControls.FreeFlightMissionControl_MembersInjector;
import si.cynevia.pilot.helpers.AppSettings;
import si.cynevia.pilot.missionEditor.FeatureCollector;
import si.cynevia.pilot.missionEditor.distance.DistanceView;
import si.cynevia.pilot.missionEditor.distance.DistanceView_MembersInjector;
import si.cynevia.pilot.missionEditor.statistics.StatisticsView;
import si.cynevia.pilot.missionEditor.statistics.StatisticsView_MembersInjector;
import si.cynevia.pilot.missionSettings.CameraSettingsFragment;
import si.cynevia.pilot.missionSettings.CameraSettingsFragment_MembersInjector;
import si.cynevia.pilot.missionSettings.MissionSettingsView;
import si.cynevia.pilot.missionSettings.MissionSettingsView_MembersInjector;
import si.cynevia.pilot.missionSettings.components.EditableAltitudeView;
import si.cynevia.pilot.missionSettings.components.EditableAltitudeView_MembersInjector;
import si.cynevia.pilot.missionSettings.components.TitledAltitudeView;
import si.cynevia.pilot.missionSettings.components.TitledAltitudeView_MembersInjector;
import si.cynevia.pilot.missionSettings.components.TitledSpeedSeekBarView;
import si.cynevia.pilot.missionSettings.components.TitledSpeedSeekBarView_MembersInjector;
import si.cynevia.pilot.persistence.PilotDatabase;
import si.cynevia.pilot.storage.MissionStorageHelper;

public final class DaggerMainComponent implements MainComponent {
  private final DaggerMainComponent mainComponent = this;

  /**
   * Each provider field is assigned exactly once, in initialize, and read only afterwards. A get()
   * before initialize finished would hit a null field, so providers must not be used from the
   * constructor path before then.
   */
  private Provider<SharedPreferences> provideSharedPreferenceProvider;

  private Provider<GlobalBus> provideGlobalBusProvider;

  private Provider<DjiBus> provideDjiBusProvider;

  private Provider<AppSettings> provideAppSettingsProvider;

  private Provider<MissionEditorBus> providesMissionEditorBusProvider;

  private Provider<MissionSettingsBus> provideMissionSettingsBusProvider;

  private Provider<MissionStatisticsBus> provideMissionStatisticsBusProvider;

  private Provider<FeatureCollector> provideFeatureCollectorProvider;

  private Provider<PilotDatabase> provideDatabaseProvider;

  private Provider<MissionStorageHelper> provideMissionStorageHelperProvider;

  /**
   * Reached only through Builder.build(), which has already rejected a missing app or persistence
   * module and filled in the other three. All five arguments are therefore non-null here.
   */
  private DaggerMainComponent(
      AppModule appModuleParam,
      DjiModule djiModuleParam,
      MapboxModule mapboxModuleParam,
      MissionModule missionModuleParam,
      PersistenceModule persistenceModuleParam) {

    initialize(appModuleParam, djiModuleParam, mapboxModuleParam, missionModuleParam,
        persistenceModuleParam);
  }

  /**
   * Entry point for creating a component; the Builder's own constructor is private.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Providers that other factories take as arguments must be assigned first, because a factory
   * receives the provider field's current value, not a later one.
   */
  private void initialize(
      final AppModule appModuleParam,
      final DjiModule djiModuleParam,
      final MapboxModule mapboxModuleParam,
      final MissionModule missionModuleParam,
      final PersistenceModule persistenceModuleParam) {

    // DoubleCheck caches the module's result with double-checked locking. Concurrent first calls
    // from different threads still yield one shared instance.
    this.provideGlobalBusProvider =
        DoubleCheck.provider(AppModule_ProvideGlobalBusFactory.create(appModuleParam));

    this.provideDjiBusProvider =
        DoubleCheck.provider(DjiModule_ProvideDjiBusFactory.create(djiModuleParam));

    // Assigned before the app settings provider because AppSettings is built from this provider.
    // Swapping the two statements would pass null to that factory.
    this.provideSharedPreferenceProvider =
        DoubleCheck.provider(AppModule_ProvideSharedPreferenceFactory.create(appModuleParam));

    // AppSettings depends on the shared preferences provider, so the preferences instance used by
    // settings is the same cached one injected directly into MissionEditorScreen.
    this.provideAppSettingsProvider =
        DoubleCheck.provider(
            AppModule_ProvideAppSettingsFactory.create(
                appModuleParam, provideSharedPreferenceProvider));

    this.providesMissionEditorBusProvider =
        DoubleCheck.provider(
            MissionModule_ProvidesMissionEditorBusFactory.create(missionModuleParam));

    this.provideMissionSettingsBusProvider =
        DoubleCheck.provider(
            MissionModule_ProvideMissionSettingsBusFactory.create(missionModuleParam));

    this.provideMissionStatisticsBusProvider =
        DoubleCheck.provider(
            MissionModule_ProvideMissionStatisticsBusFactory.create(missionModuleParam));

    // One feature collector is shared by MissionEditorScreen and FreeFlightScreen, since both read
    // this same cached provider.
    this.provideFeatureCollectorProvider =
        DoubleCheck.provider(MapboxModule_ProvideFeatureCollectorFactory.create(mapboxModuleParam));

    // Must precede the mission storage helper provider, which is built from this database
    // provider. The same database also reaches MissionSelectScreen and ProjectListScreen.
    this.provideDatabaseProvider =
        DoubleCheck.provider(PersistenceModule_ProvideDatabaseFactory.create(persistenceModuleParam));

    this.provideMissionStorageHelperProvider =
        DoubleCheck.provider(
            MissionModule_ProvideMissionStorageHelperFactory.create(
                missionModuleParam, provideDatabaseProvider));
  }

  /**
   * Each public inject overload discards the instance its helper returns. The caller's own
   * reference is the one whose members were set.
   */
  @Override
  public void inject(BillingActivity billingActivity) {
    injectBillingActivity(billingActivity);
  }

  @Override
  public void inject(DjiService djiService) {
    injectDjiService(djiService);
  }

  @Override
  public void inject(AppSettingsScreen settingsScreen) {
    injectAppSettingsScreen(settingsScreen);
  }

  @Override
  public void inject(MissionEditorScreen missionEditorScreen) {
    injectMissionEditorScreen(missionEditorScreen);
  }

  @Override
  public void inject(MissionSelectScreen missionSelectScreen) {
    injectMissionSelectScreen(missionSelectScreen);
  }

  @Override
  public void inject(MissionSettingsView missionSettingsView) {
    injectMissionSettingsView(missionSettingsView);
  }

  @Override
  public void inject(CameraSettingsFragment cameraSettingsFragment) {
    injectCameraSettingsFragment(cameraSettingsFragment);
  }

  @Override
  public void inject(StatisticsView statisticsView) {
    injectStatisticsView(statisticsView);
  }

  @Override
  public void inject(DistanceView distanceView) {
    injectDistanceView(distanceView);
  }

  @Override
  public void inject(DroneStatusBar droneStatusBar) {
    injectDroneStatusBar(droneStatusBar);
  }

  @Override
  public void inject(TitledAltitudeView titledAltitudeView) {
    injectTitledAltitudeView(titledAltitudeView);
  }

  @Override
  public void inject(EditableAltitudeView editableAltitudeView) {
    injectEditableAltitudeView(editableAltitudeView);
  }

  @Override
  public void inject(TitledSpeedSeekBarView titledSpeedSeekBarView) {
    injectTitledSpeedSeekBarView(titledSpeedSeekBarView);
  }

  /**
   * Provision method rather than an injector: it returns the same cached MissionEditorBus that
   * MissionEditorScreen receives, so code outside injection can talk to that screen's bus.
   */
  @Override
  public MissionEditorBus missionEditorBus() {
    return providesMissionEditorBusProvider.get();
  }

  @Override
  public void inject(ProjectListScreen projectListScreen) {
    injectProjectListScreen(projectListScreen);
  }

  @Override
  public void inject(FreeFlightScreen freeFlightScreen) {
    injectFreeFlightScreen(freeFlightScreen);
  }

  @Override
  public void inject(FreeFlightMissionControl freeFlightMissionControl) {
    injectFreeFlightMissionControl(freeFlightMissionControl);
  }

  /**
   * Accepts a TutorialScreen but sets no members on it, and no provider is touched.
   */
  @Override
  public void inject(TutorialScreen tutorialScreen) {

  }

  /**
   * Calling get() here is what creates the global bus on first use. Later injections of
   * DjiService, MissionEditorScreen or FreeFlightScreen receive that same object.
   */
  private BillingActivity injectBillingActivity(BillingActivity instance) {
    BillingActivity_MembersInjector.injectGlobalBus(instance, provideGlobalBusProvider.get());
    return instance;
  }

  /**
   * DjiService receives the same DjiBus, AppSettings and GlobalBus instances as the screens, so
   * events it posts on those buses reach them.
   */
  private DjiService injectDjiService(DjiService instance) {
    DjiService_MembersInjector.injectDjiBus(instance, provideDjiBusProvider.get());
    DjiService_MembersInjector.injectAppSettings(instance, provideAppSettingsProvider.get());
    DjiService_MembersInjector.injectGlobalBus(instance, provideGlobalBusProvider.get());
    return instance;
  }

  /**
   * Settings screen gets the shared AppSettings plus the DjiBus.
   */
  private AppSettingsScreen injectAppSettingsScreen(AppSettingsScreen instance) {
    AppSettingsScreen_MembersInjector.injectAppSettings(instance, provideAppSettingsProvider.get());
    AppSettingsScreen_MembersInjector.injectDjiBus(instance, provideDjiBusProvider.get());
    return instance;
  }

  /**
   * Receives nine dependencies, the most of any target. Each get() returns the component-wide
   * instance, so this screen shares its buses with MissionSettingsView, the settings and altitude
   * views, and DjiService.
   */
  private MissionEditorScreen injectMissionEditorScreen(MissionEditorScreen instance) {
    MissionEditorScreen_MembersInjector.injectGlobalBus(instance, provideGlobalBusProvider.get());
    MissionEditorScreen_MembersInjector.injectMissionEditorBus(instance, providesMissionEditorBusProvider.get());
    MissionEditorScreen_MembersInjector.injectMissionSettingsBus(instance, provideMissionSettingsBusProvider.get());
    MissionEditorScreen_MembersInjector.injectMissionStatisticsBus(instance, provideMissionStatisticsBusProvider.get());
    MissionEditorScreen_MembersInjector.injectFeatureCollector(instance, provideFeatureCollectorProvider.get());
    MissionEditorScreen_MembersInjector.injectDjiBus(instance, provideDjiBusProvider.get());
    MissionEditorScreen_MembersInjector.injectMissionStorageHelper(instance, provideMissionStorageHelperProvider.get());
    MissionEditorScreen_MembersInjector.injectAppSettings(instance, provideAppSettingsProvider.get());
    MissionEditorScreen_MembersInjector.injectSharedPreferences(instance, provideSharedPreferenceProvider.get());
    return instance;
  }


  /**
   * Only the database is injected. It is the same instance ProjectListScreen and the mission
   * storage helper use.
   */
  private MissionSelectScreen injectMissionSelectScreen(MissionSelectScreen instance) {
    MissionSelectScreen_MembersInjector.injectDatabase(instance, provideDatabaseProvider.get());
    return instance;
  }


  /**
   * Gets the same MissionSettingsBus as MissionEditorScreen, so the two share one settings bus.
   */
  private MissionSettingsView injectMissionSettingsView(MissionSettingsView instance) {
    MissionSettingsView_MembersInjector.injectMissionSettingsBus(instance, provideMissionSettingsBusProvider.get());
    return instance;
  }


  /**
   * Camera settings read the shared DjiBus only.
   */
  private CameraSettingsFragment injectCameraSettingsFragment(CameraSettingsFragment instance) {
    CameraSettingsFragment_MembersInjector.injectDjiBus(instance, provideDjiBusProvider.get());
    return instance;
  }


  /**
   * Statistics and distance views take only AppSettings. Because it is cached, a change made
   * through the settings screen is seen by the same object here.
   */
  private StatisticsView injectStatisticsView(StatisticsView instance) {
    StatisticsView_MembersInjector.injectAppSettings(instance, provideAppSettingsProvider.get());
    return instance;
  }


  private DistanceView injectDistanceView(DistanceView instance) {
    DistanceView_MembersInjector.injectAppSettings(instance, provideAppSettingsProvider.get());
    return instance;
  }


  /**
   * Status bar shares the cached AppSettings with the other views.
   */
  private DroneStatusBar injectDroneStatusBar(DroneStatusBar instance) {
    DroneStatusBar_MembersInjector.injectAppSettings(instance, provideAppSettingsProvider.get());
    return instance;
  }


  /**
   * Both altitude views and the speed seek bar below take only the shared AppSettings.
   */
  private TitledAltitudeView injectTitledAltitudeView(TitledAltitudeView instance) {
    TitledAltitudeView_MembersInjector.injectAppSettings(instance, provideAppSettingsProvider.get());
    return instance;
  }


  private EditableAltitudeView injectEditableAltitudeView(EditableAltitudeView instance) {
    EditableAltitudeView_MembersInjector.injectAppSettings(instance, provideAppSettingsProvider.get());
    return instance;
  }


  private TitledSpeedSeekBarView injectTitledSpeedSeekBarView(TitledSpeedSeekBarView instance) {
    TitledSpeedSeekBarView_MembersInjector.injectAppSettings(instance, provideAppSettingsProvider.get());
    return instance;
  }


  /**
   * Same database instance as MissionSelectScreen.
   */
  private ProjectListScreen injectProjectListScreen(ProjectListScreen instance) {
    ProjectListScreen_MembersInjector.injectDatabase(instance, provideDatabaseProvider.get());
    return instance;
  }


  /**
   * Free-flight screen shares settings, both buses and the feature collector with the mission
   * editor screen.
   */
  private FreeFlightScreen injectFreeFlightScreen(FreeFlightScreen instance) {
    FreeFlightScreen_MembersInjector.injectAppSettings(instance, provideAppSettingsProvider.get());
    FreeFlightScreen_MembersInjector.injectDjiBus(instance, provideDjiBusProvider.get());
    FreeFlightScreen_MembersInjector.injectGlobalBus(instance, provideGlobalBusProvider.get());
    FreeFlightScreen_MembersInjector.injectFeatureCollector(instance, provideFeatureCollectorProvider.get());
    return instance;
  }


  /**
   * Only AppSettings is set on the free-flight mission control.
   */
  private FreeFlightMissionControl injectFreeFlightMissionControl(FreeFlightMissionControl instance) {
    FreeFlightMissionControl_MembersInjector.injectAppSettings(instance, provideAppSettingsProvider.get());
    return instance;
  }


  /**
   * Collects module instances before the component exists. AppModule and PersistenceModule must be
   * set. DjiModule, MapboxModule and MissionModule are optional and default to new instances.
   */
  public static final class Builder {
    private AppModule appModule;

    private DjiModule djiModule;

    private MapboxModule mapboxModule;

    private MissionModule missionModule;

    private PersistenceModule persistenceModule;

    private Builder() {
    }

    /**
     * Each setter runs checkNotNull, so passing null throws NullPointerException at once. An
     * optional module can be left unset but not cleared by passing null.
     */
    public Builder appModule(AppModule appModuleParam) {
      this.appModule = Preconditions.checkNotNull(appModuleParam);
      return this;
    }

    public Builder djiModule(DjiModule djiModuleParam) {
      this.djiModule = Preconditions.checkNotNull(djiModuleParam);
      return this;
    }

    public Builder mapboxModule(MapboxModule mapboxModuleParam) {
      this.mapboxModule = Preconditions.checkNotNull(mapboxModuleParam);
      return this;
    }

    public Builder missionModule(MissionModule missionModuleParam) {
      this.missionModule = Preconditions.checkNotNull(missionModuleParam);
      return this;
    }

    public Builder persistenceModule(PersistenceModule persistenceModuleParam) {
      this.persistenceModule = Preconditions.checkNotNull(persistenceModuleParam);
      return this;
    }

    /**
     * Example: builder().appModule(a).persistenceModule(p).build() fills in a new DjiModule,
     * MapboxModule and MissionModule, then constructs the component. Calling build() a second time
     * reuses those stored default modules but makes a new component whose providers cache separate
     * instances.
     */
    public MainComponent build() {
      // Throws IllegalStateException when appModule was never set, before any default module is
      // made.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (djiModule == null) {
        this.djiModule = new DjiModule();
      }
      if (mapboxModule == null) {
        this.mapboxModule = new MapboxModule();
      }
      if (missionModule == null) {
        this.missionModule = new MissionModule();
      }
      // PersistenceModule is required as well. This check runs after the defaults are filled in,
      // so a missing one fails only after those modules were assigned to the builder.
      Preconditions.checkBuilderRequirement(persistenceModule, PersistenceModule.class);
      return new DaggerMainComponent(appModule, djiModule, mapboxModule, missionModule, persistenceModule);
    }
  }
}
