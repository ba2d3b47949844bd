/*
 * Dagger members injector for FreeFlightScreen, filling four fields: appSettings, djiBus,
 * globalBus and featureCollector. The constructor, or the static create factory that only wraps
 * it, captures one provider per field; injectMembers then reads each provider once, in that fixed
 * order, and hands the value to the matching static setter. Those setters write the screen's field
 * directly, so a field can also be set on its own without any provider.
 */
package si.cynevia.pilot.activities.navigation.screens.freeFlight;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.bus.dji.DjiBus;
import si.cynevia.pilot.bus.global.GlobalBus;
import si.cynevia.pilot.helpers.AppSettings;
import si.cynevia.pilot.missionEditor.FeatureCollector;

public final class FreeFlightScreen_MembersInjector implements
    MembersInjector<FreeFlightScreen> {
  private final Provider<AppSettings> appSettingsProvider;

  private final Provider<DjiBus> djiBusProvider;

  private final Provider<GlobalBus> globalBusProvider;

  private final Provider<FeatureCollector> featureCollectorProvider;

  public FreeFlightScreen_MembersInjector(Provider<AppSettings> appSettingsProvider,
      Provider<DjiBus> djiBusProvider, Provider<GlobalBus> globalBusProvider,
      Provider<FeatureCollector> featureCollectorProvider) {
    this.appSettingsProvider = appSettingsProvider;
    this.djiBusProvider = djiBusProvider;
    this.globalBusProvider = globalBusProvider;
    this.featureCollectorProvider = featureCollectorProvider;
  }

  public static MembersInjector<FreeFlightScreen> create(
      Provider<AppSettings> appSettingsProvider, Provider<DjiBus> djiBusProvider,
      Provider<GlobalBus> globalBusProvider, Provider<FeatureCollector> featureCollectorProvider) {
    return new FreeFlightScreen_MembersInjector(appSettingsProvider, djiBusProvider, globalBusProvider, featureCollectorProvider);
  }

  @Override
  public void injectMembers(FreeFlightScreen instance) {
    // Provider get() is called on every injection, so injecting the same screen twice re-reads all
    // four dependencies and overwrites the previous field values.
    injectAppSettings(instance, appSettingsProvider.get());
    injectDjiBus(instance, djiBusProvider.get());
    injectGlobalBus(instance, globalBusProvider.get());
    injectFeatureCollector(instance, featureCollectorProvider.get());
  }

  public static void injectAppSettings(FreeFlightScreen instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }

  public static void injectDjiBus(FreeFlightScreen instance, DjiBus djiBus) {
    instance.djiBus = djiBus;
  }

  public static void injectGlobalBus(FreeFlightScreen instance, GlobalBus globalBus) {
    instance.globalBus = globalBus;
  }

  /**
   * Plain field assignment with no null check, so a null featureCollector is stored as given.
   */
  public static void injectFeatureCollector(FreeFlightScreen instance, FeatureCollector featureCollector) {
    instance.featureCollector = featureCollector;
  }
}
