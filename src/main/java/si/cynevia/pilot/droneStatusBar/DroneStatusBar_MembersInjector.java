/*
 * Fills the appSettings field of a DroneStatusBar from a stored AppSettings provider: create or
 * the constructor keeps the provider, and injectMembers fetches a value and passes it to the
 * static setter.
 */
package si.cynevia.pilot.droneStatusBar;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.helpers.AppSettings;

public final class DroneStatusBar_MembersInjector
    implements MembersInjector<DroneStatusBar> {
  private final Provider<AppSettings> appSettingsProvider;

  public DroneStatusBar_MembersInjector(Provider<AppSettings> appSettingsProvider) {
    this.appSettingsProvider = appSettingsProvider;
  }

  public static MembersInjector<DroneStatusBar> create(
      Provider<AppSettings> appSettingsProvider) {
    return new DroneStatusBar_MembersInjector(appSettingsProvider);
  }

  @Override
  public void injectMembers(DroneStatusBar instance) {
    // The provider is queried on every call, so instances share one AppSettings only if the
    // provider returns the same one.
    injectAppSettings(instance, appSettingsProvider.get());
  }

  public static void injectAppSettings(DroneStatusBar instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }
}
