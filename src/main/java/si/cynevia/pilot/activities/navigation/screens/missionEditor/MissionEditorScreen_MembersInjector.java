/*
 * Fills nine dependency fields of a MissionEditorScreen (event buses, feature collector, storage
 * helper, app settings and SharedPreferences) under Dagger's MembersInjector contract. The
 * constructor, or the create factory, keeps one Provider per field. injectMembers then asks each
 * provider for a value in a fixed order and passes it to the matching static setter. Each static
 * setter writes one field and can also be called on its own, for example to set a single
 * dependency by hand.
 */
package si.cynevia.pilot.activities.navigation.screens.missionEditor;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.bus.dji.DjiBus;
import si.cynevia.pilot.bus.global.GlobalBus;
import si.cynevia.pilot.bus.missionEditor.MissionEditorBus;
import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus;
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus;
import si.cynevia.pilot.helpers.AppSettings;
import si.cynevia.pilot.missionEditor.FeatureCollector;
import si.cynevia.pilot.storage.MissionStorageHelper;

public final class MissionEditorScreen_MembersInjector implements MembersInjector<MissionEditorScreen> {
  /**
   * Providers are kept instead of values, so get runs again on every injectMembers call, and the
   * instance obtained depends on how each provider is bound.
   */
  private final Provider<GlobalBus> globalBusProvider;

  private final Provider<MissionEditorBus> missionEditorBusProvider;

  private final Provider<MissionSettingsBus> missionSettingsBusProvider;

  private final Provider<MissionStatisticsBus> missionStatisticsBusProvider;

  private final Provider<FeatureCollector> featureCollectorProvider;

  private final Provider<DjiBus> djiBusProvider;

  private final Provider<MissionStorageHelper> missionStorageHelperProvider;

  private final Provider<AppSettings> appSettingsProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public MissionEditorScreen_MembersInjector(Provider<GlobalBus> globalBusProvider,
      Provider<MissionEditorBus> missionEditorBusProvider,
      Provider<MissionSettingsBus> missionSettingsBusProvider,
      Provider<MissionStatisticsBus> missionStatisticsBusProvider,
      Provider<FeatureCollector> featureCollectorProvider, Provider<DjiBus> djiBusProvider,
      Provider<MissionStorageHelper> missionStorageHelperProvider,
      Provider<AppSettings> appSettingsProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.globalBusProvider = globalBusProvider;
    this.missionEditorBusProvider = missionEditorBusProvider;
    this.missionSettingsBusProvider = missionSettingsBusProvider;
    this.missionStatisticsBusProvider = missionStatisticsBusProvider;
    this.featureCollectorProvider = featureCollectorProvider;
    this.djiBusProvider = djiBusProvider;
    this.missionStorageHelperProvider = missionStorageHelperProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  /**
   * Static factory returning the interface type; it passes the nine providers through unchanged,
   * in the same order as the constructor.
   */
  public static MembersInjector<MissionEditorScreen> create(
      Provider<GlobalBus> globalBusProvider, Provider<MissionEditorBus> missionEditorBusProvider,
      Provider<MissionSettingsBus> missionSettingsBusProvider,
      Provider<MissionStatisticsBus> missionStatisticsBusProvider,
      Provider<FeatureCollector> featureCollectorProvider, Provider<DjiBus> djiBusProvider,
      Provider<MissionStorageHelper> missionStorageHelperProvider,
      Provider<AppSettings> appSettingsProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new MissionEditorScreen_MembersInjector(globalBusProvider, missionEditorBusProvider, missionSettingsBusProvider, missionStatisticsBusProvider, featureCollectorProvider, djiBusProvider, missionStorageHelperProvider, appSettingsProvider, sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(MissionEditorScreen instance) {
    // Fields are set one after another in this order; if a provider's get throws, the fields
    // already set stay set and the rest are left untouched, so the screen ends up partly injected.
    injectGlobalBus(instance, globalBusProvider.get());
    injectMissionEditorBus(instance, missionEditorBusProvider.get());
    injectMissionSettingsBus(instance, missionSettingsBusProvider.get());
    injectMissionStatisticsBus(instance, missionStatisticsBusProvider.get());
    // Nothing here links one field to another, so each get is independent; reordering these lines
    // only changes which fields are already set when a provider fails.
    injectFeatureCollector(instance, featureCollectorProvider.get());
    injectDjiBus(instance, djiBusProvider.get());
    injectMissionStorageHelper(instance, missionStorageHelperProvider.get());
    injectAppSettings(instance, appSettingsProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  /**
   * Each static setter is a bare assignment to the screen's field, with no null check and no copy,
   * and a later call overwrites the earlier value.
   */
  public static void injectGlobalBus(MissionEditorScreen instance, GlobalBus globalBus) {
    instance.globalBus = globalBus;
  }

  public static void injectMissionEditorBus(MissionEditorScreen instance,
      MissionEditorBus missionEditorBus) {
    instance.missionEditorBus = missionEditorBus;
  }

  public static void injectMissionSettingsBus(MissionEditorScreen instance,
      MissionSettingsBus missionSettingsBus) {
    instance.missionSettingsBus = missionSettingsBus;
  }

  public static void injectMissionStatisticsBus(MissionEditorScreen instance,
      MissionStatisticsBus missionStatisticsBus) {
    instance.missionStatisticsBus = missionStatisticsBus;
  }

  public static void injectFeatureCollector(MissionEditorScreen instance,
      FeatureCollector featureCollector) {
    instance.featureCollector = featureCollector;
  }

  public static void injectDjiBus(MissionEditorScreen instance, DjiBus djiBus) {
    instance.djiBus = djiBus;
  }

  public static void injectMissionStorageHelper(MissionEditorScreen instance,
      MissionStorageHelper missionStorageHelper) {
    instance.missionStorageHelper = missionStorageHelper;
  }

  /**
   * Like the other setters, it can be called directly with any AppSettings, which lets a caller
   * replace the value after injectMembers has run.
   */
  public static void injectAppSettings(MissionEditorScreen instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }

  /**
   * Last in the injectMembers order, so this field stays unset if any earlier provider fails.
   */
  public static void injectSharedPreferences(MissionEditorScreen instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
