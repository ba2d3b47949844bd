/*
 * Dagger members injector for AppSettingsScreen: it holds one provider per dependency and, on
 * injectMembers, pulls a value from each and writes it into the screen's appSettings and djiBus
 * fields. The static inject methods set a single field directly, so they also serve callers that
 * already hold the values.
 */
package si.cynevia.pilot.activities.navigation.screens.appSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.bus.dji.DjiBus;
import si.cynevia.pilot.helpers.AppSettings;

public final class AppSettingsScreen_MembersInjector implements
    MembersInjector<AppSettingsScreen> {
  private final Provider<AppSettings> appSettingsProvider;

  private final Provider<DjiBus> djiBusProvider;

  public AppSettingsScreen_MembersInjector(Provider<AppSettings> appSettingsProvider,
      Provider<DjiBus> djiBusProvider) {
    this.appSettingsProvider = appSettingsProvider;
    this.djiBusProvider = djiBusProvider;
  }

  public static MembersInjector<AppSettingsScreen> create(
      Provider<AppSettings> appSettingsProvider, Provider<DjiBus> djiBusProvider) {
    return new AppSettingsScreen_MembersInjector(appSettingsProvider, djiBusProvider);
  }

  @Override
  public void injectMembers(AppSettingsScreen instance) {
    // Each call asks both providers again, appSettings first, then djiBus.
    injectAppSettings(instance, appSettingsProvider.get());
    injectDjiBus(instance, djiBusProvider.get());
  }

  public static void injectAppSettings(AppSettingsScreen instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }

  public static void injectDjiBus(AppSettingsScreen instance, DjiBus djiBus) {
    instance.djiBus = djiBus;
  }
}
