/*
 * Fills the djiBus, appSettings and globalBus fields of a DjiService that has already been
 * created. injectMembers takes one value from each provider and assigns it through the matching
 * static method. The static methods also let a caller set a single field with a value it already
 * holds. The fields are assigned directly, so they cannot be private, and each value is stored as
 * given, with no null check.
 */
package si.cynevia.pilot.dji;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.bus.dji.DjiBus;
import si.cynevia.pilot.bus.global.GlobalBus;
import si.cynevia.pilot.helpers.AppSettings;

public final class DjiService_MembersInjector implements MembersInjector<DjiService> {
  private final Provider<DjiBus> djiBusProvider;

  private final Provider<AppSettings> appSettingsProvider;

  private final Provider<GlobalBus> globalBusProvider;

  public DjiService_MembersInjector(
      Provider<DjiBus> djiBusProvider,
      Provider<AppSettings> appSettingsProvider,
      Provider<GlobalBus> globalBusProvider) {
    this.djiBusProvider = djiBusProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.globalBusProvider = globalBusProvider;
  }

  public static MembersInjector<DjiService> create(
      Provider<DjiBus> djiBusProvider,
      Provider<AppSettings> appSettingsProvider,
      Provider<GlobalBus> globalBusProvider) {
    return new DjiService_MembersInjector(djiBusProvider, appSettingsProvider, globalBusProvider);
  }

  @Override
  public void injectMembers(DjiService instance) {
    // The providers are asked for values only here, so each call to injectMembers fetches new
    // values from all three providers and overwrites the fields.
    injectDjiBus(instance, djiBusProvider.get());
    injectAppSettings(instance, appSettingsProvider.get());
    injectGlobalBus(instance, globalBusProvider.get());
  }

  public static void injectDjiBus(DjiService instance, DjiBus djiBus) {
    instance.djiBus = djiBus;
  }

  public static void injectAppSettings(DjiService instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }

  public static void injectGlobalBus(DjiService instance, GlobalBus globalBus) {
    instance.globalBus = globalBus;
  }
}
