/*
 * Supplies a FreeFlightMissionControl with its AppSettings: the provider passed to create or the
 * constructor is kept in a final field, and each injectMembers call takes one value from it and
 * writes it through injectAppSettings.
 */
package si.cynevia.pilot.freeFlightMissionControls;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.helpers.AppSettings;

public final class FreeFlightMissionControl_MembersInjector
    implements MembersInjector<FreeFlightMissionControl> {
  private final Provider<AppSettings> appSettingsProvider;

  public FreeFlightMissionControl_MembersInjector(Provider<AppSettings> appSettingsProvider) {
    this.appSettingsProvider = appSettingsProvider;
  }

  public static MembersInjector<FreeFlightMissionControl> create(
      Provider<AppSettings> appSettingsProvider) {
    return new FreeFlightMissionControl_MembersInjector(appSettingsProvider);
  }

  @Override
  public void injectMembers(FreeFlightMissionControl instance) {
    injectAppSettings(instance, appSettingsProvider.get());
  }

  /**
   * Works without a provider when a caller already holds an AppSettings; it only assigns the field
   * and does no null check.
   */
  public static void injectAppSettings(FreeFlightMissionControl instance,
      AppSettings appSettings) {
    instance.appSettings = appSettings;
  }
}
